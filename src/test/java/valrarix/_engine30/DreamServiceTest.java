/*
 * Runs a dream service drawing the storm renderer under Robolectric and checks its render thread
 * across the dream's callbacks. The test builds and attaches the dream's window by reflection and
 * gives the dream's RenderView a 1920x1080 surface by calling its callbacks. It then expects
 * frames while dreaming, a frozen frame count after dreaming stops and a dead thread after detach.
 */
package valrarix._engine30;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.SurfaceHolder;
import android.view.Window;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import valrarix.storm.StormWallpaper;

@RunWith(RobolectricTestRunner.class)
public class DreamServiceTest {

	public static class StormDream extends BaseDreamService {
		@Override
		protected BaseRenderer createRenderer() {
			return new StormWallpaper(this);
		}
	}

	@Test
	public void drawsWhileDreamingAndEndsTheThreadOnDetach() throws Exception {
		StormDream dream = Robolectric.setupService(StormDream.class);
		// the system's part: the dream's window, then the view's surface
		Class<? extends Window> phoneWindow = Class.forName("com.android.internal.policy.PhoneWindow").asSubclass(Window.class);
		Window window = ReflectionHelpers.callConstructor(phoneWindow, ClassParameter.from(Context.class, dream));
		WindowManager windowManager = (WindowManager) dream.getSystemService(Context.WINDOW_SERVICE);
		window.setWindowManager(windowManager, null, "dream");
		windowManager.addView(window.getDecorView(), window.getAttributes());
		// Puts the window into the dream's own field so that onAttachedToWindow finds it.
		ReflectionHelpers.setField(dream, "mWindow", window);
		dream.onAttachedToWindow();
		RenderView view = ReflectionHelpers.getField(dream, "glView");
		SurfaceHolder holder = view.getHolder();
		view.surfaceCreated(holder);
		view.surfaceChanged(holder, PixelFormat.RGBA_8888, 1920, 1080);

		dream.onDreamingStarted();
		RenderThread thread = view.renderThread;
		long end = System.currentTimeMillis() + 20000;
		// Polls for up to 20 seconds, stopping as soon as five frames are drawn, so a slow start
		// does not fail the test.
		while (thread.frames < 5 && System.currentTimeMillis() < end) {
			Thread.sleep(10);
		}
		assertTrue(thread.frames >= 5);

		dream.onDreamingStopped();
		// The first sleep lets a frame already under way finish; after it the count must stay put
		// for 300 ms.
		Thread.sleep(100);
		long stopped = thread.frames;
		Thread.sleep(300);
		assertEquals(stopped, thread.frames);

		dream.onDetachedFromWindow();
		// No wait here: the thread must have ended by the time detach returns.
		assertFalse(thread.isAlive());
	}
}
