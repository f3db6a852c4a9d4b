/*
 * Checks that StormWallpaper's sky colour follows a daylight TimeTable when the time-of-day
 * preference is on and the device reports a location. With the preference off, the sky falls back
 * to the light colour. The expected colour is built independently: each of the four default
 * colours is lightened by light(), and the two picked by the table's previous and next indices are
 * blended by its blend factor. Tests run in UTC and restore the default zone afterwards.
 */
package valrarix.storm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import valrarix._engine30.AppContext;
import valrarix._engine30.FloatColor;
import valrarix.daylight.TimeTable;

@RunWith(RobolectricTestRunner.class)
public class TimeOfDaySkyTest {
	final TimeZone zone = TimeZone.getDefault();

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	/**
	 * Maps each channel c to 0.75c + 0.25, so 0 becomes 0.25 and 1 stays 1.
	 */
	static FloatColor light(String color) {
		FloatColor result = new FloatColor();
		result.parse(color, 0, 1);
		result.multiply(0.75f);
		result.add(0.25f);
		return result;
	}

	/**
	 * Alpha is not compared.
	 */
	static void assertColor(FloatColor expected, FloatColor actual) {
		assertEquals(expected.red, actual.red, 1e-5f);
		assertEquals(expected.green, actual.green, 1e-5f);
		assertEquals(expected.blue, actual.blue, 1e-5f);
	}

	@Test
	public void skyFollowsTheSunWhereTheDeviceIsElseTheLightColour() {
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		Context context = RuntimeEnvironment.getApplication();
		AppContext.setContext(context);
		// on the equator where the sun rose about twenty minutes ago, whatever the time in UTC
		Calendar now = Calendar.getInstance();
		// Hours as a fraction of a day's clock, for example 14:30 gives 14.5.
		float hours = now.get(Calendar.HOUR_OF_DAY) + now.get(Calendar.MINUTE) / 60f;
		// Puts the device where local solar time is about 6.33 h. At 14.5 h UTC: (6.33 - 14.5) x
		// 15 = -122.55, plus 540 gives 417.45, mod 360 gives 57.45, minus 180 gives -122.55. The
		// +540 and % 360 keep the result within -180 to 180.
		float longitude = ((6.33f - hours) * 15 + 540) % 360 - 180;
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLongitude(longitude);
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
		// WallpaperPrefs is the preference file the wallpaper reads its settings from.
		SharedPreferences prefs = context.getSharedPreferences("WallpaperPrefs", 0);
		prefs.edit().putBoolean("pref_usetimeofday", true).commit();

		StormWallpaper wallpaper = new StormWallpaper(context);
		wallpaper.reset();
		wallpaper.drawFrame();

		// The wallpaper's own clock is read after drawing, so the table below sees the same minute
		// the frame used.
		Calendar clock = ReflectionHelpers.getField(wallpaper, "clock");
		TimeTable sun = new TimeTable();
		sun.setLocation(longitude, 0);
		sun.update(clock.get(Calendar.HOUR_OF_DAY) * 60 + clock.get(Calendar.MINUTE), true);
		// The sun must be mid-transition so the blend check is not a trivial one.
		assertTrue(sun.getBlend() > 0 && sun.getBlend() < 1);
		// The four default colours, indexed by the table's previous and next indices.
		String[] defaults = { "0.5 0.5 0.6 1", "1 0.9 0.8 1", "0.95 0.95 0.95 1", "0.83 0.94 0.87 1" };
		FloatColor expected = new FloatColor();
		FloatColor.lerp(expected, light(defaults[sun.getPrevIndex()]), light(defaults[sun.getNextIndex()]), sun.getBlend());
		assertColor(expected, StormWallpaper.skyColor);

		// With time of day off, the sky must become the lightened default light colour.
		prefs.edit().putBoolean("pref_usetimeofday", false).commit();
		wallpaper.drawFrame();
		assertColor(light("0.33 0.33 0.7 1"), StormWallpaper.skyColor);
	}
}
