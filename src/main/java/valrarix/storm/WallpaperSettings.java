/*
 * The wallpaper's settings screen. It writes the "WallpaperPrefs" file that StormWallpaper
 * listens to, and its reset preference writes the default colors back.
 */
package valrarix.storm;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;

public class WallpaperSettings extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
	// Read by ResetColorsClickListener.
	Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		getPreferenceManager().setSharedPreferencesName("WallpaperPrefs");
		addPreferencesFromResource(R.xml.settings);
		findPreference("pref_resetcolors").setOnPreferenceClickListener(new ResetColorsClickListener(this));
		getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onDestroy() {
		getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	// The reset writes the file directly: rebind the rows so the swatches show it.
	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		getListView().invalidateViews();
	}
}
