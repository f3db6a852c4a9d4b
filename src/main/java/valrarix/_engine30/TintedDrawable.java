/*
 * Renders a source Drawable once into a bitmap at its intrinsic size, then on every draw copies it
 * into a second bitmap, paints the tint colour over it with SRC_ATOP so transparent pixels stay
 * transparent, and blits the result into the target canvas. setColorFilter(int, Mode) is the only
 * way the tint is set; alpha and ColorFilter requests are ignored.
 */
package valrarix._engine30;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

class TintedDrawable extends Drawable {
	
	private int tintColor;

	private Bitmap sourceBitmap;
	private Bitmap tintedBitmap;
	private Canvas tintCanvas;

	
	/**
	 * The source is rasterised once here, so later changes to it never appear; its intrinsic width
	 * and height must be positive for Bitmap.createBitmap to accept them.
	 */
	public TintedDrawable(Drawable source)
	{
		sourceBitmap = Bitmap.createBitmap(
			source.getIntrinsicWidth(), 
			source.getIntrinsicHeight(), 
			Bitmap.Config.ARGB_8888);
		
		Canvas drawSourceCanvas = new Canvas(sourceBitmap);
		source.setBounds(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight());
		source.draw(drawSourceCanvas);
		
		tintedBitmap = Bitmap.createBitmap(
			sourceBitmap.getWidth(), 
			sourceBitmap.getHeight(), 
			Bitmap.Config.ARGB_8888);
		
		tintCanvas = new Canvas(tintedBitmap);
	}
	
	
	/**
	 * Centres the bitmap horizontally and places its centre at 75% of the bounds height: bounds
	 * 100x80 with a 40x40 bitmap gives x 30, y 60 - 20 = 40. Until a tint is set, tintColor is 0,
	 * which SRC_ATOP leaves unchanged.
	 */
	@Override
	public void draw(Canvas canvas)
	{
		Rect bounds = getBounds();
		float x = (bounds.width() - sourceBitmap.getWidth()) / 2.0f;
		float y = bounds.height() * 0.75f - sourceBitmap.getHeight() / 2.0f;
		
		// First clear, then draw the source bitmap
		tintCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		tintCanvas.drawBitmap(sourceBitmap, 0, 0, null);
		
		// Then tint with source-color-ATOP, which seems to preserve overall alpha,
		// and only blends source color with the opaque pixels already in the
		// target bitmap.
		tintCanvas.drawColor(tintColor, PorterDuff.Mode.SRC_ATOP);
		canvas.drawBitmap(tintedBitmap, x, y, null);
	}

	@Override
	public void setAlpha(int alpha) 
	{}

	@Override
	public void setColorFilter(ColorFilter cf) 
	{}

	@Override
	public int getOpacity() 
	{
		return PixelFormat.TRANSLUCENT;
	}
	
	/**
	 * The PorterDuff mode argument is ignored; the colour is always applied with SRC_ATOP in
	 * draw().
	 */
	@Override
	public void setColorFilter(int color, PorterDuff.Mode mode)
	{
		tintColor = color;
	}
}
