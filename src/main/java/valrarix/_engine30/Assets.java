package valrarix._engine30;

import android.content.res.Resources;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The app's shaders (raw resources) and models (files in assets).
 */
public final class Assets {

	/**
	 * A raw resource by name; Resources.NotFoundException when there is none.
	 */
	public static InputStream open(String name) {
		Resources res = AppContext.getResources();
		return res.openRawResource(res.getIdentifier(name, "raw", AppContext.getContext().getPackageName()));
	}

	/**
	 * A file in assets, read whole: reset() starts it over and available() gives its length.
	 */
	public static InputStream openModel(String fileName) throws IOException {
		return new ByteArrayInputStream(readAll(AppContext.getContext().getAssets().open(fileName)));
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageUtil.copy(in, out);
		return out.toByteArray();
	}
}
