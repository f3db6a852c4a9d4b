/*
 * Exercises the wallpaper's settings activity against the WallpaperPrefs file. It covers default
 * values, the colour dialog's hue, saturation, value and alpha bars, the slider's bounds and
 * steps, dialogs across recreate, list choices and the colour reset. The helpers open a
 * preference's dialog, move a bar and press OK, idling the main looper so each dialog attaches or
 * closes before the next step. Stored values are read straight from the preferences, and swatches
 * from each row's colour drawable.
 */
package valrarix.storm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.DialogPreference;
import android.preference.ListPreference;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import valrarix._engine30.FloatColor;
import valrarix._engine30.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class WallpaperSettingsTest {
	/**
	 * Kept so a test can recreate the activity; settings is then pointed at the new one.
	 */
	ActivityController<WallpaperSettings> controller;
	WallpaperSettings settings;
	SharedPreferences prefs;

	@Before
	public void start() {
		controller = Robolectric.buildActivity(WallpaperSettings.class).setup();
		settings = controller.get();
		prefs = settings.getSharedPreferences("WallpaperPrefs", 0);
	}

	// lets a shown dialog attach to its window, and a dismissed one close
	void idle() {
		// idleFor advances the paused main looper by 100 ms and runs the tasks that fall due in
		// that time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	Dialog open(String key) {
		// performClick shows the preference's dialog, and getDialog can return it only after that.
		settings.findPreference(key).performClick(settings.getPreferenceScreen());
		idle();
		return ((DialogPreference) settings.findPreference(key)).getDialog();
	}

	/**
	 * The positive button commits the dialog's value, and the idle lets the dialog close.
	 */
	void ok(Dialog dialog) {
		((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/**
	 * The tests rely on the dialog's labels and preview updating from this call, just as they do
	 * on a drag.
	 */
	void move(Dialog dialog, int id, int progress) {
		((SeekBar) dialog.findViewById(id)).setProgress(progress);
	}

	String label(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	int swatch(View row) {
		// The swatch colour is the ARGB int of the row's ColorDrawable background.
		return ((ColorDrawable) row.findViewById(ViewIds.swatch).getBackground()).getColor();
	}

	int swatch(String key) {
		// Builds the row view fresh from the preference, with no old view to reuse.
		return swatch(settings.findPreference(key).getView(null, settings.getListView()));
	}

	FloatColor stored(String key) {
		// Starts from all zeros, so a stored value with too few parts, which parse leaves
		// unchanged, shows up as zeros rather than white.
		FloatColor color = new FloatColor(0, 0, 0, 0);
		color.parse(prefs.getString(key, null), 0, 1);
		return color;
	}

	@Test
	public void everySettingStartsAtTheWallpapersDefault() {
		// Each pair is a key and the string the activity must have written on its first start.
		String[][] strings = { { "pref_background", "bg3" }, { "pref_cameraspeed", "1" },
				{ "pref_boltcolor", "1 1 1 1" }, { "pref_lightcolor", "0.33 0.33 0.7 1" },
				{ "pref_boltfrequency", "3" }, { "pref_windspeed", "3" }, { "pref_numclouds", "9" },
				{ "pref_userain", "1" }, { "pref_todlightcolor1", "0.5 0.5 0.6 1" },
				{ "pref_todlightcolor2", "1 0.9 0.8 1" }, { "pref_todlightcolor3", "0.95 0.95 0.95 1" },
				{ "pref_todlightcolor4", "0.83 0.94 0.87 1" } };
		for (String[] s : strings) {
			assertEquals(s[0], s[1], prefs.getString(s[0], null));
		}
		String[] on = { "pref_flashlights", "pref_striketouchpos" };
		String[] off = { "pref_usetimeofday", "pref_minimalist", "pref_tapforlightning", "pref_usedrops",
				"pref_randomboltcolor" };
		// Each boolean is read with the opposite default, so a key that was never written fails.
		for (String key : on) {
			assertEquals(key, true, prefs.getBoolean(key, false));
		}
		for (String key : off) {
			assertEquals(key, false, prefs.getBoolean(key, true));
		}
		// White follows from the bolt colour default of 1 1 1 1.
		assertEquals(Color.WHITE, swatch("pref_boltcolor"));
	}

	@Test
	public void colourDialogStoresThePickedColourAndTheSwatchShowsIt() {
		Dialog dialog = open("pref_boltcolor");
		// Starting from white, whose value is already full, hue 120 at saturation 255 gives pure
		// green.
		move(dialog, ViewIds.hue, 120);
		move(dialog, ViewIds.saturation, 255);
		ok(dialog);
		assertEquals("0.0 1.0 0.0 1.0", prefs.getString("pref_boltcolor", null));
		assertEquals(Color.GREEN, swatch("pref_boltcolor"));
	}

	@Test
	public void colourDialogConvertsBothWays() {
		// untouched bars give back the stored color exactly
		ok(open("pref_lightcolor"));
		assertEquals(new FloatColor(0.33f, 0.33f, 0.7f, 1), stored("pref_lightcolor"));

		Dialog dialog = open("pref_lightcolor");
		// Reopened, the hue bar reads 240, the hue of the stored blue 0.33 0.33 0.7.
		assertEquals(240, ((SeekBar) dialog.findViewById(ViewIds.hue)).getProgress());
		// Value 0 gives black whatever the hue, and alpha 51 of 255 is 0.2.
		move(dialog, ViewIds.value, 0);
		move(dialog, ViewIds.alpha, 51);
		// The preview swatch updates before OK is pressed.
		assertEquals(Color.argb(51, 0, 0, 0),
				((ColorDrawable) dialog.findViewById(ViewIds.preview).getBackground()).getColor());
		ok(dialog);
		assertEquals(new FloatColor(0, 0, 0, 0.2f), stored("pref_lightcolor"));
	}

	@Test
	public void sliderStoresTheChosenStep() {
		Dialog dialog = open("pref_numclouds");
		// The labels read minimum, current and maximum: 2, 9 and 20.
		assertEquals("2 9 20", label(dialog, ViewIds.SliderLabelLeft) + " "
				+ label(dialog, ViewIds.SliderLabelCenter) + " " + label(dialog, ViewIds.SliderLabelRight));
		// Progress counts steps up from the minimum: 2 + 10 = 12.
		move(dialog, ViewIds.SliderBar, 10);
		assertEquals("12", label(dialog, ViewIds.SliderLabelCenter));
		ok(dialog);
		assertEquals(12, Integer.parseInt(prefs.getString("pref_numclouds", null)));

		dialog = open("pref_cameraspeed");
		// On the camera speed slider, progress 3 stores 1.5.
		move(dialog, ViewIds.SliderBar, 3);
		ok(dialog);
		assertEquals("1.5", prefs.getString("pref_cameraspeed", null));
	}

	@Test
	public void sliderKeepsToItsBoundsAndSteps() {
		// Both values are off the grid: 25 is above the cloud maximum and 1.2 falls between wind
		// steps.
		prefs.edit().putString("pref_numclouds", "25").putString("pref_windspeed", "1.2").commit();
		Dialog dialog = open("pref_numclouds");
		SeekBar bar = (SeekBar) dialog.findViewById(ViewIds.SliderBar);
		// The bar's maximum is 20 - 2 = 18 steps, and the stored 25 is clamped to it.
		assertEquals(18, bar.getMax());
		assertEquals(18, bar.getProgress());
		assertEquals("20", label(dialog, ViewIds.SliderLabelCenter));
		dialog.cancel();

		// 1.2 lands on the nearest step, 1
		dialog = open("pref_windspeed");
		assertEquals("1", label(dialog, ViewIds.SliderLabelCenter));
		ok(dialog);
		assertEquals("1", prefs.getString("pref_windspeed", null));

		dialog = open("pref_boltfrequency");
		// The lowest bolt-frequency step is stored as 0.5.
		move(dialog, ViewIds.SliderBar, 0);
		ok(dialog);
		assertEquals("0.5", prefs.getString("pref_boltfrequency", null));
	}

	@Test
	public void dialogsKeepTheirValueAcrossRecreate() {
		// The bars are moved to pure red and the activity is recreated before OK, so the restored
		// dialog must still hold the moved values.
		Dialog dialog = open("pref_lightcolor");
		move(dialog, ViewIds.hue, 0);
		move(dialog, ViewIds.saturation, 255);
		move(dialog, ViewIds.value, 255);
		// recreate builds a new activity, and its dialog is fetched from the new preference rather
		// than from the old reference.
		settings = controller.recreate().get();
		ok(((DialogPreference) settings.findPreference("pref_lightcolor")).getDialog());
		assertEquals("1.0 0.0 0.0 1.0", prefs.getString("pref_lightcolor", null));

		dialog = open("pref_windspeed");
		// Progress 20 on the wind slider stores 10.
		move(dialog, ViewIds.SliderBar, 20);
		settings = controller.recreate().get();
		ok(((DialogPreference) settings.findPreference("pref_windspeed")).getDialog());
		assertEquals("10", prefs.getString("pref_windspeed", null));
	}

	@Test
	public void choiceListsOfferBackgroundsAndRainModes() {
		ListPreference background = (ListPreference) settings.findPreference("pref_background");
		// Every background entry value must name a drawable, because getIdentifier returns 0 for a
		// missing one.
		for (CharSequence name : background.getEntryValues()) {
			assertNotEquals(0, settings.getResources().getIdentifier(name.toString(), "drawable",
					settings.getPackageName()));
		}
		assertTrue(Arrays.asList(background.getEntryValues()).contains("bg3"));

		ListPreference rain = (ListPreference) settings.findPreference("pref_userain");
		assertEquals("[0, 1, 2, 3]", Arrays.toString(rain.getEntryValues()));
		AlertDialog dialog = (AlertDialog) open("pref_userain");
		// Item 3 of the list carries the entry value 3.
		shadowOf(dialog).clickOnItem(3);
		idle();
		assertEquals("3", prefs.getString("pref_userain", null));
	}

	@Test
	public void resetWritesTheDefaultColoursBack() {
		// the rows on screen follow the file, which the reset writes directly
		ListView list = settings.getListView();
		// Scrolls so the bolt colour row, at position 8, is the first one visible, which lets
		// getChildAt(0) find its view.
		list.setSelection(8);
		idle();
		assertEquals(settings.findPreference("pref_boltcolor"), list.getItemAtPosition(list.getFirstVisiblePosition()));
		// After an idle, the green bolt colour shows in its row.
		prefs.edit().putString("pref_boltcolor", "0 1 0 1").putString("pref_todlightcolor2", "0 0 0 1").commit();
		idle();
		assertEquals(Color.GREEN, swatch(list.getChildAt(0)));

		// Clicking the reset preference writes the defaults back for both colour keys.
		settings.findPreference("pref_resetcolors").performClick(settings.getPreferenceScreen());
		idle();
		assertEquals("1 1 1 1", prefs.getString("pref_boltcolor", null));
		assertEquals("1 0.9 0.8 1", prefs.getString("pref_todlightcolor2", null));
		assertEquals(Color.WHITE, swatch(list.getChildAt(0)));
	}
}
