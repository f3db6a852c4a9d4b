/*
 * Checks where Utility.getLocation gets its longitude and latitude. With no fix it falls back to
 * the default time zone's standard meridian at latitude 0. Once the network provider has a last
 * known location it returns that instead, longitude first. The default zone is global to the JVM,
 * so the finally block puts it back.
 */
package valrarix._engine30;

import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocationTest {

	@Test
	public void lastKnownLocationElseTheTimeZonesMeridian() {
		Context context = RuntimeEnvironment.getApplication();
		TimeZone zone = TimeZone.getDefault();
		try {
			// Berlin's standard meridian, summer time or not
			TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
			// Berlin's standard offset of one hour at 15 degrees per hour gives longitude 15.
			assertArrayEquals(new double[] { 15, 0 }, Utility.getLocation(context), 1e-9);

			Location fix = new Location(LocationManager.NETWORK_PROVIDER);
			fix.setLongitude(-122.4);
			fix.setLatitude(37.8);
			LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
			shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
			assertArrayEquals(new double[] { -122.4, 37.8 }, Utility.getLocation(context), 1e-9);
		} finally {
			TimeZone.setDefault(zone);
		}
	}
}
