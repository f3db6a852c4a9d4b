/*
 * Runs the render loop on a dedicated thread, while other threads steer it through synchronized
 * setters that change surface, paused and exit and wake it with notifyAll. The loop waits until it
 * is resumed and holds a surface with a holder and a nonzero width. It then makes the EGL context
 * current, draws and swaps one frame, and sleeps the rest of a 33 ms frame. When the surface is
 * taken away, the loop frees the EGL window surface and wakes removeSurface, which waits for that.
 * On exit or interrupt it frees the surface, the context and the display.
 */
package valrarix._engine30;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.os.SystemClock;

/**
 * Draws a renderer on its own thread, in an EGL14 context on the surface it was last handed,
 * about 30 frames a second while rendering is resumed; pausing pauses the renderer. A new context
 * resets the renderer, and each frame tells it the surface size, updates its subsystems and draws.
 */
public class RenderThread extends Thread {
	/**
	 * 33 ms a frame gives about 30 frames a second; a frame that takes longer gets no sleep after
	 * it.
	 */
	private static final long FRAME_MILLIS = 33;

	private final BaseRenderer renderer;
	private SurfaceInfo surface;
	private boolean paused = true;
	private boolean exit = false;
	private EGLDisplay display = EGL14.EGL_NO_DISPLAY;
	private EGLConfig config;
	private EGLContext context = EGL14.EGL_NO_CONTEXT;
	private EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;
	/**
	 * The native window the EGL surface was made for; it is null while no EGL surface exists,
	 * which removeSurface waits to see.
	 */
	private Object window;
	long frames = 0;

	public RenderThread(BaseRenderer renderer) {
		super("RenderThread");
		this.renderer = renderer;
	}

	public synchronized void setSurface(SurfaceInfo surface) {
		this.surface = surface;
		notifyAll();
	}

	/**
	 * Returns once the thread no longer draws on the surface.
	 */
	public synchronized void removeSurface(SurfaceInfo surface) {
		if (this.surface == surface) {
			this.surface = null;
			notifyAll();
			// wait() releases the lock so the render loop can free the surface; a thread that has
			// died never will, hence the isAlive check.
			while (window != null && isAlive()) {
				try {
					wait();
				} catch (InterruptedException e) {
					// An interrupted wait returns before the release has been seen.
					return;
				}
			}
		}
	}

	public synchronized void resumeRendering() {
		paused = false;
		notifyAll();
	}

	public synchronized void pauseRendering() {
		paused = true;
		// This runs on the calling thread, with this lock held, not on the render thread.
		renderer.onPause();
		notifyAll();
	}

	public synchronized void requestExit() {
		exit = true;
		notifyAll();
	}

	@Override
	public void run() {
		try {
			while (true) {
				SurfaceInfo target;
				synchronized (this) {
					while (!exit && (paused || surface == null || surface.holder == null || surface.width == 0)) {
						// A removed surface is released here, before the thread blocks, which is
						// what lets removeSurface return.
						if (surface == null && window != null) {
							releaseSurface();
							notifyAll();
						}
						wait();
					}
					if (exit) {
						break;
					}
					// Taken under the lock, so the frame uses one surface even if setSurface
					// replaces it meanwhile.
					target = surface;
				}
				long start = SystemClock.uptimeMillis();
				boolean newContext = makeCurrent(target);
				// This runs every frame, and on a new context it comes before reset.
				renderer.onSurfaceChanged(target.width, target.height);
				if (newContext) {
					renderer.reset();
				}
				renderer.updateSubsystems();
				renderer.drawFrame();
				EGL14.eglSwapBuffers(display, eglSurface);
				frames++;
				// A frame that takes 20 ms sleeps 13 ms; one that takes 40 ms sleeps 0.
				Thread.sleep(Math.max(0, FRAME_MILLIS - (SystemClock.uptimeMillis() - start)));
			}
		} catch (InterruptedException e) {
			Log2.info("RenderThread interrupted");
		} finally {
			synchronized (this) {
				releaseSurface();
				// Only makeCurrent initializes the display, so the context and display are torn
				// down only if a context was ever made.
				if (context != EGL14.EGL_NO_CONTEXT) {
					EGL14.eglDestroyContext(display, context);
					EGL14.eglTerminate(display);
				}
				notifyAll();
			}
		}
	}

	/**
	 * Makes the context current on the target's surface, creating what is missing. Returns true
	 * when the context is new.
	 */
	private boolean makeCurrent(SurfaceInfo target) {
		boolean newContext = false;
		if (context == EGL14.EGL_NO_CONTEXT) {
			display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
			int[] version = new int[2];
			EGL14.eglInitialize(display, version, 0, version, 1);
			int[] attributes = {
					EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8,
					EGL14.EGL_DEPTH_SIZE, 16, EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL14.EGL_NONE };
			EGLConfig[] configs = new EGLConfig[1];
			int[] count = new int[1];
			// Asks for at most one config with 8-bit RGB, a 16-bit depth buffer and ES 2
			// rendering, and uses the first match.
			EGL14.eglChooseConfig(display, attributes, 0, configs, 0, 1, count, 0);
			config = configs[0];
			context = EGL14.eglCreateContext(display, config, EGL14.EGL_NO_CONTEXT,
					new int[] { EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE }, 0);
			newContext = true;
		}
		Object targetWindow = target.holder.getSurface();
		// A different native window needs a new EGL window surface, so the old one is destroyed
		// first.
		if (targetWindow != window) {
			releaseSurface();
			eglSurface = EGL14.eglCreateWindowSurface(display, config, targetWindow, new int[] { EGL14.EGL_NONE }, 0);
			window = targetWindow;
		}
		EGL14.eglMakeCurrent(display, eglSurface, eglSurface, context);
		return newContext;
	}

	private void releaseSurface() {
		if (eglSurface != EGL14.EGL_NO_SURFACE) {
			// Unbinds the context so the surface is no longer current when it is destroyed.
			EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
			EGL14.eglDestroySurface(display, eglSurface);
			eglSurface = EGL14.EGL_NO_SURFACE;
		}
		window = null;
	}
}
