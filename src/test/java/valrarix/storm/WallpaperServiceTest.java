/*
 * Runs the real wallpaper service under Robolectric on a 1080x1920 surface. Its renderer, render
 * thread and sprites are reached by reflection to watch frames, clouds, bolts and the camera.
 * start drives the engine callbacks in order (create, surface created, surface changed, visible),
 * and stop destroys the service. The tests cover drawing, pausing on hide or surface loss,
 * launcher offsets and preview drags, tap lightning and preference changes while running.
 * waitForFrames polls the render thread's frame count with a 20 s limit.
 */
package valrarix.storm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.preference.DialogPreference;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.widget.SeekBar;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import valrarix._engine30.ViewIds;

/**
 * ShadowEngine answers isPreview for every wallpaper engine these tests create.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WallpaperServiceTest.ShadowEngine.class)
public class WallpaperServiceTest {

	/** The system's part: whether the engine shows a preview. */
	@Implements(android.service.wallpaper.WallpaperService.Engine.class)
	public static class ShadowEngine {
		/**
		 * Static and switched by tests, so start resets it to false before each one.
		 */
		static boolean preview = false;

		@Implementation
		protected boolean isPreview() {
			return preview;
		}
	}

	WallpaperService service;
	TouchEngine engine;
	StormWallpaper wallpaper;

	@Before
	public void start() {
		ShadowEngine.preview = false;
		service = Robolectric.setupService(WallpaperService.class);
		// The renderer is read from the service's private field by reflection.
		wallpaper = ReflectionHelpers.getField(service, "renderer");
		engine = (TouchEngine) service.onCreateEngine();
		SurfaceHolder holder = engine.getSurfaceHolder();
		// The callbacks follow the system's order, and visibility comes last, once the surface has
		// a size.
		engine.onCreate(holder);
		engine.onSurfaceCreated(holder);
		engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, 1080, 1920);
		engine.onVisibilityChanged(true);
	}

	@After
	public void stop() {
		service.onDestroy();
	}

	long frames() {
		// Read by reflection from the render thread object.
		return ReflectionHelpers.getField(renderThread(), "frames");
	}

	Thread renderThread() {
		return ReflectionHelpers.getField(service, "renderThread");
	}

	void waitForFrames(long count) throws InterruptedException {
		// Polls every 10 ms for up to 20 s, then asserts with the drawn count in the message.
		long end = System.currentTimeMillis() + 20000;
		while (frames() < count && System.currentTimeMillis() < end) {
			Thread.sleep(10);
		}
		assertTrue("frames drawn: " + frames(), frames() >= count);
	}

	@Test
	public void drawsTheStorm() throws InterruptedException {
		// Nine clouds matches the pref_numclouds default.
		waitForFrames(20);
		assertEquals(9, wallpaper.spriteManager.countTagged("cloud"));
		assertTrue(wallpaper.frameTimer.elapsedSeconds > 0);
		// bolts as often as can be, with their flash, and drops
		service.getSharedPreferences("WallpaperPrefs", 0).edit().putString("pref_boltfrequency", "0.01")
				.putBoolean("pref_usedrops", true).commit();
		// Waits for frames drawn after the change, counted from the current total.
		waitForFrames(frames() + 10);
		assertTrue(bolts().size() > 0 && StormWallpaper.tintColor.alpha > 0 && wallpaper.dropEffect != null);
		// A summary for the test log; nothing here is asserted.
		System.out.println("Storm: " + frames() + " frames drawn in " + wallpaper.frameTimer.elapsedSeconds + " s, "
				+ wallpaper.spriteManager.countTagged("cloud") + " clouds, " + bolts().size() + " bolts in the sky");
	}

	@Test
	public void hiddenStopsDrawingAndShownResumesIt() throws InterruptedException {
		waitForFrames(3);
		// After 100 ms to settle, a hidden engine must draw nothing for the following 300 ms.
		engine.onVisibilityChanged(false);
		Thread.sleep(100);
		long hidden = frames();
		Thread.sleep(300);
		assertEquals(hidden, frames());

		engine.onVisibilityChanged(true);
		// Showing the engine again resumes drawing from the hidden count.
		waitForFrames(hidden + 3);

		// a destroyed surface is let go before the call returns, and nothing is drawn without it
		engine.onSurfaceDestroyed(engine.getSurfaceHolder());
		// Read right after onSurfaceDestroyed returns.
		long removed = frames();
		Thread.sleep(300);
		assertEquals(removed, frames());

		service.onDestroy();
		// onDestroy ends the render thread; join waits for it for up to 5 s.
		renderThread().join(5000);
		assertFalse(renderThread().isAlive());
	}

	@Test
	public void launcherOffsetsAndPreviewDragsMoveTheCamera() {
		// cameraTarget.x maps offset 0..1 to -14..14, so the second offset, 0.75, gives -14 + 28 x
		// 0.75 = 7.
		engine.onOffsetsChanged(0.5f, 0, 0.25f, 0, 0, 0);
		engine.onOffsetsChanged(0.75f, 0, 0.25f, 0, 0, 0);
		assertEquals(-14 + 28 * 0.75f, wallpaper.cameraTarget.x, 1e-4f);

		// in preview, launcher offsets are ignored and a drag of 324 pixels to the left scrolls by 0.1
		ShadowEngine.preview = true;
		// Visibility is reported again after preview has been switched on.
		engine.onVisibilityChanged(true);
		engine.onOffsetsChanged(0.25f, 0, 0.25f, 0, 0, 0);
		// In preview the camera sits at -14 + 28 x 0.5 = 0, and the 0.25 offset does not move it.
		assertEquals(0, wallpaper.cameraTarget.x, 1e-4f);
		// Dragging from x 540 to 216 moves 324 pixels left, which scrolls by 0.1 from 0.5 to 0.6:
		// -14 + 28 x 0.6 = 2.8.
		engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 540, 900, 0));
		engine.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 216, 900, 0));
		assertEquals(-14 + 28 * 0.6f, wallpaper.cameraTarget.x, 1e-4f);
	}

	List<Lightning> bolts() {
		List<Lightning> bolts = new ArrayList<Lightning>();
		// Reads the sprite manager's private list and keeps only the Lightning sprites.
		for (Object sprite : (List<?>) ReflectionHelpers.getField(wallpaper.spriteManager, "sprites")) {
			if (sprite instanceof Lightning) {
				bolts.add((Lightning) sprite);
			}
		}
		return bolts;
	}

	@Test
	public void tapStrikesLightningAtTheTappedPoint() throws InterruptedException {
		SharedPreferences prefs = service.getSharedPreferences("WallpaperPrefs", 0);
		// A small frequency such as 0.01 brings bolts as often as possible, so 100000 leaves the
		// tap as the source of any bolt.
		prefs.edit().putBoolean("pref_tapforlightning", true).putString("pref_boltfrequency", "100000").commit();
		// Waits, up to 2000 x 10 ms, for 0.4 s of wallpaper time to pass before tapping.
		for (int i = 0; i < 2000 && wallpaper.frameTimer.elapsedSeconds < 0.4f; i++) {
			Thread.sleep(10);
		}
		// the top edge of the screen: the bolt stands high above the horizon
		engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 540, 0, 0));
		// Down and up share one time and point, and exactly one bolt must come of them.
		engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 540, 0, 0));
		List<Lightning> bolts = bolts();
		assertEquals("a second tap this soon strikes nothing", 1, bolts.size());
		// A tap at the top edge maps to a height above 25.
		assertTrue(bolts.get(0).position.z > 25);
		assertTrue(bolts.get(0).meshName.endsWith("t"));
	}

	@Test
	public void settingsWrittenWhileRunningRespawnTheClouds() throws InterruptedException {
		waitForFrames(3);
		// the settings screen's lowest cloud count is the least the wallpaper takes
		WallpaperSettings settings = Robolectric.buildActivity(WallpaperSettings.class).setup().get();
		// Opens the cloud-count slider, sets it to its lowest step, 0, and confirms.
		DialogPreference clouds = (DialogPreference) settings.findPreference("pref_numclouds");
		clouds.performClick(settings.getPreferenceScreen());
		shadowOf(Looper.getMainLooper()).idle();
		((SeekBar) clouds.getDialog().findViewById(ViewIds.SliderBar)).setProgress(0);
		((AlertDialog) clouds.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Step 0 is stored as 2, and the running wallpaper already shows two clouds once the main
		// looper has idled.
		assertEquals("2", service.getSharedPreferences("WallpaperPrefs", 0).getString("pref_numclouds", null));
		assertEquals(2, wallpaper.spriteManager.countTagged("cloud"));

		// Written straight to the file, not through the screen. The cloud count has changed by the
		// time commit returns, while the rain fields are checked only after further frames.
		service.getSharedPreferences("WallpaperPrefs", 0).edit().putString("pref_numclouds", "4")
				.putString("pref_userain", "3").putBoolean("pref_minimalist", true).commit();
		assertEquals(4, wallpaper.spriteManager.countTagged("cloud"));
		assertTrue(StormWallpaper.minimalist);
		waitForFrames(frames() + 3);
		assertTrue(wallpaper.rainDrops != null && wallpaper.smallRain != null);
	}
}
