/*
 * Picked images live in the app's private files under a name. The store methods copy an image
 * there from a file, a content URI or any other URI, and throw if it can't be read, so that
 * savePreference writes no name; the decode methods give a bitmap sampled down to at most
 * MAX_DIMENSION a side for the editor.
 */
package valrarix._engine30;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public final class ImageUtil {
	/** As ImagePreferenceActivity's maxDimension. */
	private static final int MAX_DIMENSION = 500;

	public static void deleteImage(Context context, String name) {
		context.deleteFile(name);
	}

	public static void storeFileImage(Context context, String path, String name) {
		try {
			store(context, new FileInputStream(path), name);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public static void storeContentImage(Context context, Uri uri, String name) {
		try {
			store(context, context.getContentResolver().openInputStream(uri), name);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public static void storeUriImage(Context context, Uri uri, String name) {
		try {
			store(context, new URL(uri.toString()).openStream(), name);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** Stores an edited image as a PNG. */
	public static void storeImage(Context context, Bitmap image, String name) {
		try {
			OutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE);
			image.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public static Bitmap decodeFile(String path) throws IOException {
		return decode(new FileInputStream(path));
	}

	public static Bitmap decodeContentUri(Context context, Uri uri) throws IOException {
		return decode(context.getContentResolver().openInputStream(uri));
	}

	public static Bitmap decodeUri(Uri uri) throws IOException {
		return decode(new URL(uri.toString()).openStream());
	}

	private static void store(Context context, InputStream in, String name) throws IOException {
		copy(in, context.openFileOutput(name, Context.MODE_PRIVATE));
	}

	/** Null when the data is no image. */
	private static Bitmap decode(InputStream in) throws IOException {
		byte[] data = Assets.readAll(in);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		int sample = 1;
		while (Math.max(options.outWidth, options.outHeight) / sample > MAX_DIMENSION) {
			sample *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}

	/** Copies and closes both streams. */
	static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) > 0) {
				out.write(buffer, 0, count);
			}
		} finally {
			in.close();
			out.close();
		}
	}
}
