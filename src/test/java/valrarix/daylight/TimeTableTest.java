package valrarix.daylight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;

public class TimeTableTest {
	private final TimeZone zone = TimeZone.getDefault();
	private final TimeTable table = new TimeTable();

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	private float blendAt(int minute, int prev, int next) {
		table.update(minute, true);
		assertEquals(prev, table.getPrevIndex());
		assertEquals(next, table.getNextIndex());
		return table.getBlend();
	}

	@Test
	public void followsTheSunOnTheEquator() {
		// 90 E at GMT+6 is solar time as at 0 E in UTC: on the equator the sun rises between
		// 05:40 and 06:11 and sets between 17:47 and 18:18 on any day of the year
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+06:00"));
		table.setLocation(90, 0);
		assertEquals(0, blendAt(3 * 60, 0, 0), 0);
		float early = blendAt(5 * 60 + 15, 0, 1);
		float later = blendAt(5 * 60 + 30, 0, 1);
		assertTrue(early > 0 && early < later && later < 1);
		float b = blendAt(6 * 60 + 20, 1, 2);
		assertTrue(b > 0 && b < 1);
		assertEquals(0, blendAt(12 * 60, 2, 2), 0);
		b = blendAt(17 * 60 + 30, 2, 3);
		assertTrue(b > 0 && b < 1);
		b = blendAt(18 * 60 + 30, 3, 0);
		assertTrue(b > 0 && b < 1);
		assertEquals(0, blendAt(23 * 60, 0, 0), 0);

		// in UTC the same place sees the sun from about midnight to noon
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		blendAt(6 * 60, 2, 2);
		blendAt(18 * 60, 0, 0);
	}

	@Test
	public void polesHoldOneColourAllDay() {
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		for (int lat = -90; lat <= 90; lat += 180) {
			table.setLocation(0, lat);
			table.update(0, true);
			int held = table.getPrevIndex();
			assertTrue(held == 0 || held == 2);
			for (int minute = 0; minute < 1440; minute += 30) {
				assertEquals(0, blendAt(minute, held, held), 0);
			}
		}
	}
}
