/*
 * Connects one wallpaper engine to its owner's shared renderer and RenderThread. Launcher offsets
 * and horizontal touch drags both become scroll positions in 0..1 sent to onScroll, and the
 * owner's touching flag decides which source drives them. Surface callbacks keep a SurfaceInfo
 * current, and this engine hands it to the render thread each time it becomes visible. Only the
 * engine recorded as owner.engine pauses rendering when hidden.
 */
package valrarix._engine30;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

public class BaseWallpaperEngine extends WallpaperService.Engine {

	private AccelerometerListener accelListener = null;
	private OrientationListener orientationListener = null;
	final private SurfaceInfo surface = new SurfaceInfo();
  /**
   * Touch-driven scroll position in 0..1; it starts centred.
   */
  private float offset = 0.5f;
	private float lastTouchX;
	private float lastOffset;
	private boolean offsetReceived = false;
	/**
	 * Nothing in this class sets it to true, so the touching test below reduces to its other
	 * terms.
	 */
	private boolean offsetChanged = false;
  private FrameTimer frameTimer = null;
	private boolean started = false;
  final BaseWallpaperService owner;

  @SuppressLint("NewApi")
	public BaseWallpaperEngine( BaseWallpaperService owner ) {
		owner.super();
    this.owner = owner;

		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 ) {
			setOffsetNotificationsEnabled(true);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
    if ( frameTimer != null ) {
        frameTimer.stopTimer();
    }
	}

	@Override
	public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset ) {
		super.onOffsetsChanged( xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset );

		// Preview engines ignore launcher offsets; their scroll comes only from touch and the
		// recentring done when they are shown.
		if ( !isPreview() ) {
			if ( !offsetReceived ) {
				// remember the first offset received
				offset = lastOffset = xOffset;
				offsetReceived = true;
        owner.renderer.onScroll(xOffset, yOffset);
			}
			// With offsetChanged false, touching stays true only while scrolling is enabled, it
			// was already true and xOffset equals the first offset received. For example, a first
			// offset of 0.5 keeps it true, and a later 0.75 clears it and sends onScroll(0.75).
			// Once cleared it stays false, so launcher offsets drive the scroll from then on.
			owner.touching = ( !owner.scrollEnabled || !offsetChanged && ( !owner.touching || xOffset != lastOffset ) ) ? false : true;
			if ( !owner.touching ) {
					owner.renderer.onScroll( xOffset, yOffset );
			}
		}
	}

	/**
	 * This callback contains the actual width and height of the surface we'll be rendering to.
  * This is therefore the "true" surface size.
	 */
	@SuppressLint("DefaultLocale")
	@Override
	public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if ( true ) {
			Log2.info( String.format( "BaseWallpaperEngine.onSurfaceChanged( surface %x, %d, %d", holder.hashCode(), width, height ) );
			Log2.info( "     surface was " + surface.toString() );
			Log2.info( String.format( "     rendered at %d, %d", owner.renderer.getWidth(), owner.renderer.getHeight() ) );
		}
		
		// SurfaceInfo keeps the width that the touch code divides by when converting drag pixels
		// to an offset.
		surface.setSize( width, height );
		
		if ( true ) {
			Log2.info( "     surface now " + surface.toString() );
		}
	}

	@Override
	public void onSurfaceCreated(SurfaceHolder holder) {
		Log2.info( "BaseWallpaperEngine.onSurfaceCreated()" );
		super.onSurfaceCreated( holder );
		
		surface.setHolder( holder );
	}

	@Override
	public void onSurfaceDestroyed(SurfaceHolder holder) {
		Log2.info( "BaseWallpaperEngine.onSurfaceDestroyed()" );
		// The render thread drops this surface before super lets the holder go.
		owner.renderThread.removeSurface( surface );
		super.onSurfaceDestroyed( holder );
	}

	@SuppressLint("NewApi")
	@Override
	public void onTouchEvent( MotionEvent event ) {
		super.onTouchEvent( event );

		if ( event == null )  {
			return;
		}

		// getAction keeps the pointer-index bits, so secondary-pointer down and up events match
		// none of these cases and reach only the masked switch below.
		int action = event.getAction();
		
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// Recording the position and then falling through makes the down event a drag of
			// length zero.
			lastTouchX = event.getX();
			// fall through

		case MotionEvent.ACTION_MOVE:
		{
			float touchX = event.getX();
			// Pixels become a fraction of the surface width, slowed by 3. On a 1080-pixel surface,
			// dragging left by 324 pixels gives 0.3, which is a delta of 0.1, and moves offset
			// from 0.5 to 0.6 before the clamp to 0..1.
			float offsetDelta = ( lastTouchX - touchX ) / surface.getWidth();
			float delta = offsetDelta / 3.0f;
			lastTouchX = touchX;
			offset += delta;
			offset = Math.max( Math.min( offset, 1.0f ), 0.0f );
			// Touch scrolling applies only while touching is still set or in preview, and never
			// when scrolling is disabled. onDragEnd and onDrag below fire in every case.
			if ( ( owner.touching || isPreview() ) && owner.scrollEnabled ) {
				owner.renderer.onDragStart(delta, 0.0F);
				owner.renderer.onScroll( offset, 0.0f );
			}
			owner.renderer.onDragEnd(delta, 0.0F);
			owner.renderer.onDrag(offset, 0);
		}
			// fall through

		case MotionEvent.ACTION_UP:
      // Down, move and up all reach this call, so onTouch sees every primary-pointer event.
      owner.renderer.onTouch( event.getX(), event.getY(), action );
			break;
		}
		
		// Receive pointer data from the touch event.
		if ( Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR ) {
			int maskedAction = event.getActionMasked();
			switch ( maskedAction ) {
				case MotionEvent.ACTION_POINTER_DOWN:
				case MotionEvent.ACTION_POINTER_UP:
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_DOWN:
				{
					int index = event.getActionIndex();
          owner.renderer.onPointer( event.getX( index ), event.getY( index ), maskedAction, event.getPointerId( index ) );
				}
				break;
				
				case MotionEvent.ACTION_MOVE:
				{
					// Deliver every sample of this event: historical ones first, then the current ones.
					
					int pointers = event.getPointerCount();
					int history = event.getHistorySize();
					
					// Pull historical samples first, indexed by history.
					for ( int i = 0; i < history; ++i ) {
						for ( int j = 0; j < pointers; ++j ) {
              owner.renderer.onPointer( event.getHistoricalX( j, i ), event.getHistoricalY( j, i ), maskedAction, event.getPointerId( j ) );
						}
					}
					// Pull current sample from each pointer.
					for ( int i = 0; i < pointers; ++i ) {
            owner.renderer.onPointer( event.getX( i ), event.getY( i ), maskedAction, event.getPointerId( i ) );
					}
				}
				break;
			}
		}
	}

	@Override
	public void onVisibilityChanged(boolean visible) {
		super.onVisibilityChanged(visible);
		Log2.info( "BaseWallpaperEngine.onVisibilityChanged( " + ( visible ? "true" : "false" ) + " )" );
		if ( visible ) {
			owner.engine = this;
			// The surface is handed over on every show, so the engine that became visible last is
			// the one rendering.
			owner.renderThread.setSurface( surface );
			if ( isPreview() ) {
				offset = 0.5f;
        owner.renderer.onScroll(offset, 0);
			}
      owner.renderThread.resumeRendering();
      owner.renderer.setVisible(isPreview());

      // manage sensor listeners
			if ( accelListener != null && accelListener.isActive() ) {
				SensorManager sensorManager = (SensorManager) owner.getSystemService( Context.SENSOR_SERVICE );
				sensorManager.registerListener(accelListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI );
			}
			if ( orientationListener != null && orientationListener.isEnabled() ) {
				orientationListener.enable();
			}
      
      if ( frameTimer != null ) {
          frameTimer.startTimer();
      }
      
			// Newly visible?
			if ( !started && visible && !isPreview() ) {
				started = true;
        owner.renderer.onStart();
			}
		}
		else {
			// Only worry if we're the current engine.  Otherwise, we're just some random Engine
			//  that's been surpassed by this point.
			if ( this == owner.engine ) {
        owner.renderThread.pauseRendering();

				// manage sensor listeners
				if ( accelListener != null ) {
					SensorManager sensorManager = (SensorManager) owner.getSystemService( Context.SENSOR_SERVICE );
					sensorManager.unregisterListener(accelListener);
				}
				if ( orientationListener != null ) {
					orientationListener.disable();
				}
        
        if ( frameTimer != null ) {
            frameTimer.stopTimer();
        }
			}
		}
	}
}
