/*
 * Hosts a renderer on a SurfaceView: the constructor builds a RenderThread for it and registers
 * for surface callbacks, which fill one SurfaceInfo and hand it to the thread once a size is
 * known, and take it back when the surface is destroyed. The host drives the thread through start,
 * pause, resume and shutdown.
 */
package valrarix._engine30;

import android.content.Context;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * A view that a RenderThread draws a renderer on, for hosts other than a wallpaper.
 */
public class RenderView extends SurfaceView implements SurfaceHolder.Callback {
	/**
	 * The same object is filled by surfaceCreated and surfaceChanged and passed to the thread each
	 * time the size changes.
	 */
	private final SurfaceInfo surface = new SurfaceInfo();
	final RenderThread renderThread;

	public RenderView(Context context, BaseRenderer renderer) {
		super(context);
		renderThread = new RenderThread(renderer);
		getHolder().addCallback(this);
	}

	public void startRendering() {
		// Skips the start while the thread runs, since starting a running Thread throws.
		if (!renderThread.isAlive()) {
			renderThread.start();
		}
	}

	public void resumeRendering() {
		renderThread.resumeRendering();
	}

	public void pauseRendering() {
		renderThread.pauseRendering();
	}

	public void shutdown() {
		renderThread.requestExit();
		try {
			// Waits for the thread to leave, so no frame is drawn after shutdown returns unless
			// the wait was interrupted.
			renderThread.join();
		} catch (InterruptedException e) {
			Log2.error("RenderView: interrupted while shutting down");
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surface.setHolder(holder);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		surface.setSize(width, height);
		renderThread.setSurface(surface);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		renderThread.removeSurface(surface);
	}
}
