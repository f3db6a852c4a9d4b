/*
 * Drives an image preference activity under Robolectric through its whole pick path. A preference
 * asks for an image, the test answers the activity's own request with a file, content or http URI,
 * and then waits for the activity's progress dialog to go away. Only then does it check what
 * landed in shared preferences and in private files. Successive picks alternate the stored name
 * between the key and the key with a suffix, and remove the other file. Further cases cover the
 * crop editor dialog, sampled decoding and the ringtone install dialog. All of them share the
 * pick, file, saved and stored helpers.
 */
package valrarix._engine30;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import valrarix.storm.R;

/**
 * JUnit makes a new instance for each test, so the field initializer below gives every test its
 * own activity.
 */
@RunWith(RobolectricTestRunner.class)
public class ImagePreferenceActivityTest {
	/** An app's settings activity with one image preference. */
	public static class ImageSettings extends ImagePreferenceActivity {
		/**
		 * The one preference the tests pick for; its key bg names both the shared-preference entry
		 * and one of the two stored file names.
		 */
		Preference background;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			// The base onCreate sets up the preference manager that the next line asks for.
			super.onCreate(savedInstanceState);
			PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(this);
			background = new Preference(this);
			background.setKey("bg");
			screen.addPreference(background);
			setPreferenceScreen(screen);
		}
	}

	/**
	 * setup() takes the activity through creation and resume, so the screen and its background
	 * preference exist before any test body runs.
	 */
	private final ImageSettings activity = Robolectric.buildActivity(ImageSettings.class).setup().get();

	/** Picks through the activity's own request and waits for an ImageLoadTask to end. */
	private void pick(Uri uri, int result) throws Exception {
		// The request is taken from what the activity itself started, so the result goes back with
		// its own request code.
		activity.pickImage(activity.background);
		Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals("image/*", request.getType());
		// receiveResult matches the request intent and hands the URI back as result data, which
		// starts the activity's load.
		shadowOf(activity).receiveResult(request, result, new Intent().setData(uri));
		// Polls up to 500 times at 10 ms, about five seconds; progressDialog returning to null
		// marks the end of the load.
		for (int i = 0; i < 500 && activity.progressDialog != null; i++) {
			Thread.sleep(10);
		}
		// Runs any work the load posted to the main looper, so its effects are in place for the
		// caller's asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A file pick: a URI whose query gives the file's path. */
	private Uri file(byte[] data) throws Exception {
		// The bytes go to a real file in the cache directory, and that path is what the faked
		// cursor below reports.
		File file = new File(activity.getCacheDir(), "picked.png");
		Files.write(file.toPath(), data);
		Uri uri = Uri.fromFile(file);
		// For this URI any column index is 0, moveToFirst succeeds and every string is the file's
		// path, so whichever column the activity queries yields the path.
		shadowOf(activity.getContentResolver()).setCursor(uri, new BaseCursor() {
			@Override
			public int getColumnIndex(String column) {
				return 0;
			}

			@Override
			public boolean moveToFirst() {
				return true;
			}

			@Override
			public String getString(int column) {
				return file.getPath();
			}
		});
		return uri;
	}

	private String saved() {
		// An empty string is the default here, so "" means nothing was saved for bg.
		return activity.background.getSharedPreferences().getString("bg", "");
	}

	private byte[] stored(String name) throws Exception {
		// Reads the whole named file from the app's private files directory.
		return Files.readAllBytes(activity.getFileStreamPath(name).toPath());
	}

	private static HttpServer serve(byte[] data) throws Exception {
		// Port 0 lets the system choose a free port, which callers read back from getAddress. Only
		// /bg.png has a handler, so a path like /missing.png gets the server's 404.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/bg.png", exchange -> {
			// The exact length is sent as Content-Length before the body is written.
			exchange.sendResponseHeaders(200, data.length);
			exchange.getResponseBody().write(data);
			exchange.close();
		});
		server.start();
		return server;
	}

	@Test
	public void picksAreStoredUnderAlternatingNames() throws Exception {
		// The first pick, from a file, is stored under bg_cstalt.
		pick(file(new byte[] { 1 }), Activity.RESULT_OK);
		assertEquals("bg_cstalt", saved());
		assertArrayEquals(new byte[] { 1 }, stored("bg_cstalt"));

		Uri content = Uri.parse("content://media/external/images/media/7");
		// This content URI is read through the stream registered with the resolver, not through a
		// file path.
		shadowOf(activity.getContentResolver()).registerInputStream(content, new ByteArrayInputStream(new byte[] { 2 }));
		pick(content, Activity.RESULT_OK);
		assertEquals("bg", saved());
		assertArrayEquals(new byte[] { 2 }, stored("bg"));
		// The second pick goes under the plain key and removes the first pick's file.
		assertFalse(activity.getFileStreamPath("bg_cstalt").exists());

		HttpServer server = serve(new byte[] { 3 });
		try {
			// An http URI is downloaded; the finally block stops the server even if the pick
			// throws.
			pick(Uri.parse("http://127.0.0.1:" + server.getAddress().getPort() + "/bg.png"), Activity.RESULT_OK);
		} finally {
			server.stop(0);
		}
		// The third pick switches back to the suffixed name and removes the plain one.
		assertEquals("bg_cstalt", saved());
		assertArrayEquals(new byte[] { 3 }, stored("bg_cstalt"));
		assertFalse(activity.getFileStreamPath("bg").exists());
	}

	@Test
	public void cancelledOrUnreadablePicksStoreNothing() throws Exception {
		// A cancelled result must leave both the preference and the files untouched.
		pick(file(new byte[] { 1 }), Activity.RESULT_CANCELED);
		HttpServer server = serve(new byte[] { 3 });
		try {
			// The server has no handler for this path, so the download fails; the asserts then
			// also require the progress dialog to be gone.
			pick(Uri.parse("http://127.0.0.1:" + server.getAddress().getPort() + "/missing.png"), Activity.RESULT_OK);
		} finally {
			server.stop(0);
		}
		assertEquals("", saved());
		assertFalse(activity.getFileStreamPath("bg_cstalt").exists());
		assertNull(activity.progressDialog);
	}

	private static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are both now. The looper is idled so the view handles each
		// event before the next one is sent.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void editorStoresTheFramedPartOfTheTurnedImage() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(120, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		// sampleScale is set before the pick. The final asserts expect the 40-pixel frame to be
		// stored at 20 pixels, half its size.
		activity.sampleScale = 0.5f;
		pick(file(png.toByteArray()), Activity.RESULT_OK);

		// The pick opens the crop editor as the latest dialog.
		ImageEditorDialog dialog = (ImageEditorDialog)ShadowDialog.getLatestDialog();
		// A clockwise turn makes the 120x60 image 60x120.
		dialog.findViewById(ViewIds.dialog_image_editor_rotate_cw).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup layout = (ViewGroup)dialog.findViewById(ViewIds.dialog_image_editor_image_layout);
		// The crop frame is the layout's second child, laid over the image.
		CropImageView frame = (CropImageView)layout.getChildAt(1);
		// The square frame spans the width of the turned 60x120 image; dragged inside, it stops at
		// the bottom.
		assertEquals(120, frame.getCalculatedMaxHeight());
		assertEquals(60, frame.getCalculatedMaxWidth());
		// Every touch uses the frame's vertical centre line, so only vertical movement counts.
		float x = frame.getLeft() + frame.getWidth() / 2f;
		// Dragging from the frame's centre to y 1000, far below, moves the whole frame until it
		// stops at 120 - 60 = 60.
		touch(layout, MotionEvent.ACTION_DOWN, x, frame.getTop() + frame.getHeight() / 2f);
		touch(layout, MotionEvent.ACTION_MOVE, x, 1000);
		touch(layout, MotionEvent.ACTION_UP, x, 1000);
		assertEquals(60, frame.getYOffset());
		// Its top edge dragged down by 20 leaves it 40 high.
		touch(layout, MotionEvent.ACTION_DOWN, x, frame.getTop());
		// Grabbing the top edge resizes the frame instead of moving it: the offset goes from 60 to
		// 60 + 20 = 80, leaving 120 - 80 = 40.
		touch(layout, MotionEvent.ACTION_MOVE, x, frame.getTop() + 20);
		touch(layout, MotionEvent.ACTION_UP, x, frame.getTop());
		assertEquals(80, frame.getYOffset());

		// OK writes the crop, and as this activity's first save it goes under the suffixed name.
		dialog.findViewById(ViewIds.dialog_image_editor_ok).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("bg_cstalt", saved());
		byte[] stored = stored("bg_cstalt");
		// The 40x40 frame at half scale gives 40 x 0.5 = 20 on each side.
		Bitmap crop = BitmapFactory.decodeByteArray(stored, 0, stored.length);
		assertEquals(20, crop.getWidth());
		assertEquals(20, crop.getHeight());
	}

	@Test
	public void decodedImagesAreSampledDownToAtMost500ASide() throws Exception {
		File file = new File(activity.getCacheDir(), "wide.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(2000, 500, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// 2000x500 takes two halvings: 2000 to 1000 to 500 wide and 500 to 250 to 125 high.
		Bitmap image = ImageUtil.decodeFile(file.getPath());
		// halved until no side is over 500
		assertEquals(500, image.getWidth());
		assertEquals(125, image.getHeight());
	}

	@Test
	public void toneDialogInstallsTheRingtone() throws Exception {
		Bundle args = new Bundle();
		// These keys are what the tone dialog reads: the internal file name, the raw resource, and
		// string IDs for the display name and the message.
		args.putString("internalFileName", "storm_tone.wav");
		args.putInt("toneResourceID", R.raw.placeholder_tone);
		args.putInt("toneDisplayNameID", R.string.app_name);
		args.putInt("toneSetMessageID", R.string.ringtone_install);
		// As showDialog(401, args) does; Robolectric's showDialog passes no args.
		Dialog dialog = activity.onCreateDialog(401, args);
		// The dialog is shown before its buttons are looked up.
		dialog.show();
		// The install button copies the raw resource to a private file, sets that file as the
		// system ringtone and shows a toast.
		dialog.findViewById(ViewIds.ringtone_install_btn).performClick();

		File tone = activity.getFileStreamPath("storm_tone.wav");
		// A single read into a 10000-byte buffer; copyOf then trims it to the bytes actually read.
		byte[] raw = new byte[10000];
		int length = activity.getResources().openRawResource(R.raw.placeholder_tone).read(raw);
		assertArrayEquals(java.util.Arrays.copyOf(raw, length), Files.readAllBytes(tone.toPath()));
		// The ringtone setting holds the file URI of the installed copy.
		assertEquals(Uri.fromFile(tone).toString(), Settings.System.getString(activity.getContentResolver(), Settings.System.RINGTONE));
		// The toast text is the message ID passed in the bundle.
		assertEquals(activity.getString(R.string.ringtone_install), ShadowToast.getTextOfLatestToast());

		// Done closes the dialog.
		dialog.findViewById(ViewIds.ringtone_done_btn).performClick();
		assertFalse(dialog.isShowing());
	}
}
