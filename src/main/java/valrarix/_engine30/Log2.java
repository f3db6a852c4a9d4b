/*
 * Sends debug, info and error messages to the Android log, all under the one tag held in TAG.
 */
package valrarix._engine30;

import android.util.Log;

/**
 * The engine's logger.
 */
public final class Log2 {
	private static final String TAG = "engine30";

	public static void debug(String message) {
		Log.d(TAG, message);
	}

	public static void info(String message) {
		Log.i(TAG, message);
	}

	public static void error(String message) {
		Log.e(TAG, message);
	}
}
