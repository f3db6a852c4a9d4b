/*
 * Resets the color preferences on a click by editing the clicked preference's own
 * SharedPreferences, taking the bolt and light colors from fixed strings and the four time-of-day
 * colors from string resources reached through the settings object's context, then committing all
 * six values together.
 */
package valrarix.storm;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.Preference;

// Writes the default bolt, light and time-of-day light colors back to the preferences when the reset button is clicked.

class ResetColorsClickListener implements Preference.OnPreferenceClickListener {
	final WallpaperSettings settings;
	ResetColorsClickListener(WallpaperSettings settings)
	{super(); this.settings = settings;}
	
	@Override
	public boolean onPreferenceClick(Preference preference) {
		SharedPreferences.Editor edit = preference.getSharedPreferences().edit();
		edit.putString("pref_boltcolor", "1 1 1 1");
		edit.putString("pref_lightcolor", "0.33 0.33 0.7 1");
		Resources r = settings.context.getResources();
		edit.putString("pref_todlightcolor1", r.getString(R.string.DEFAULT_TOD1_COLOR));
		edit.putString("pref_todlightcolor2", r.getString(R.string.DEFAULT_TOD2_COLOR));
		edit.putString("pref_todlightcolor3", r.getString(R.string.DEFAULT_TOD3_COLOR));
		edit.putString("pref_todlightcolor4", r.getString(R.string.DEFAULT_TOD4_COLOR));
		edit.commit();		
		// Returning true tells the framework that the click was handled.
		return true;
	}
}
