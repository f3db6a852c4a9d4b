package valrarix._engine30;

import android.os.SystemClock;

/**
 * Frame times: the time since the last update, smoothed over recent frames, and the time the
 * updates have added up to. A stopped timer doesn't count the time until it is started again.
 */
public class FrameTimer {
	public float elapsedSeconds = 0;
	public float smoothedDelta = 0;
	private long lastNanos = 0;

	public void update() {
		long now = System.nanoTime();
		// A long gap (a stall, or the first frame) counts as one frame at 30 fps.
		float delta = (lastNanos == 0) ? 0 : Math.min((now - lastNanos) / 1e9f, 1 / 30f);
		lastNanos = now;
		smoothedDelta = (smoothedDelta == 0) ? delta : smoothedDelta * 0.9f + delta * 0.1f;
		elapsedSeconds += delta;
	}

	public void startTimer() {
		lastNanos = 0;
	}

	public void stopTimer() {
		lastNanos = 0;
	}

	private static float seconds() {
		return SystemClock.uptimeMillis() / 1000f;
	}

	/**
	 * base + amplitude * sin(phase + seconds of uptime * speed)
	 */
	public static float sine(float base, float amplitude, float phase, float speed) {
		return base + amplitude * (float) Math.sin(phase + seconds() * speed);
	}

	public static float cosine(float base, float amplitude, float phase, float speed) {
		return base + amplitude * (float) Math.cos(phase + seconds() * speed);
	}
}
