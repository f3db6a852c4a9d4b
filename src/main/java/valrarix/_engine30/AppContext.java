package valrarix._engine30;

import android.content.Context;
import android.content.res.Resources;

/**
 * The application's context, set by the service or activity that starts first.
 */
public final class AppContext {
	private static Context context;

	public static void setContext(Context c) {
		context = c;
	}

	public static Context getContext() {
		return context;
	}

	public static Resources getResources() {
		return context.getResources();
	}
}
