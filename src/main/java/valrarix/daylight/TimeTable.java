package valrarix.daylight;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Which two of the time-of-day colours (0 night, 1 sunrise, 2 day, 3 dusk) hold at a minute of
 * the local day, and how far between them, from the sun's rising and setting at a place today.
 */
public class TimeTable {
	/** Minutes each blend takes: night to sunrise before sunrise, sunrise to day after it, and so on. */
	private static final float WINDOW = 60;

	private float longitude = 0;
	private float latitude = 0;
	private float sunrise;
	private float dayLength;
	private int prevIndex = 0;
	private int nextIndex = 0;
	private float blend = 0;

	public TimeTable() {
		computeSunTimes();
	}

	/** Degrees: longitude east positive, latitude north positive. */
	public void setLocation(float longitude, float latitude) {
		this.longitude = longitude;
		this.latitude = latitude;
	}

	/**
	 * Sets the colours for minuteOfDay (local clock); recompute works the sun's times out anew for
	 * today's date and the last location, else those of the last computation hold.
	 */
	public void update(int minuteOfDay, boolean recompute) {
		if (recompute) {
			computeSunTimes();
		}
		float window = Math.min(WINDOW, Math.min(dayLength, 1440 - dayLength) / 2);
		float t = ((minuteOfDay - sunrise) % 1440 + 1440) % 1440;
		if (t < window) {
			set(1, 2, t / window);
		} else if (t < dayLength - window) {
			set(2, 2, 0);
		} else if (t < dayLength) {
			set(2, 3, (t - dayLength + window) / window);
		} else if (t < dayLength + window) {
			set(3, 0, (t - dayLength) / window);
		} else if (t < 1440 - window) {
			set(0, 0, 0);
		} else {
			set(0, 1, (t - 1440 + window) / window);
		}
	}

	public int getPrevIndex() {
		return prevIndex;
	}

	public int getNextIndex() {
		return nextIndex;
	}

	public float getBlend() {
		return blend;
	}

	private void set(int prev, int next, float amount) {
		prevIndex = prev;
		nextIndex = next;
		blend = amount;
	}

	/**
	 * NOAA's solar equations: declination and equation of time from the fractional year, then the
	 * hour angle at which the sun's centre is 0.833 degrees below the horizon (refraction and its
	 * radius). With no rising or setting the day lasts 0 (polar night) or 1440 minutes.
	 */
	private void computeSunTimes() {
		Calendar today = Calendar.getInstance();
		double g = 2 * Math.PI / 365 * (today.get(Calendar.DAY_OF_YEAR) - 1);
		double eqTime = 229.18 * (0.000075 + 0.001868 * Math.cos(g) - 0.032077 * Math.sin(g)
				- 0.014615 * Math.cos(2 * g) - 0.040849 * Math.sin(2 * g));
		double decl = 0.006918 - 0.399912 * Math.cos(g) + 0.070257 * Math.sin(g)
				- 0.006758 * Math.cos(2 * g) + 0.000907 * Math.sin(2 * g)
				- 0.002697 * Math.cos(3 * g) + 0.00148 * Math.sin(3 * g);
		double lat = Math.toRadians(latitude);
		double cosHour = Math.cos(Math.toRadians(90.833)) / (Math.cos(lat) * Math.cos(decl))
				- Math.tan(lat) * Math.tan(decl);
		double hourAngle = Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, cosHour))));
		double offset = TimeZone.getDefault().getOffset(today.getTimeInMillis()) / 60000.0;
		double noon = 720 - 4 * longitude - eqTime + offset;
		dayLength = (float) (8 * hourAngle);
		sunrise = (float) (noon - dayLength / 2);
	}
}
