/*
 * Holds the holder and pixel size given by surface callbacks; toString reports a missing holder,
 * e.g. "0x0 (no holder)" before any callback.
 */
package valrarix._engine30;

import android.view.SurfaceHolder;

/**
 * The surface a renderer draws on, and its size.
 */
public class SurfaceInfo {
	SurfaceHolder holder;
	int width = 0;
	int height = 0;

	public void setHolder(SurfaceHolder holder) {
		this.holder = holder;
	}

	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	@Override
	public String toString() {
		return width + "x" + height + (holder == null ? " (no holder)" : "");
	}
}
