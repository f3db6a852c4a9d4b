/*
 * Forwards the device orientation to the renderer's onOffsetChanged as degrees, or as 0 when the
 * orientation is unknown.
 */
package valrarix._engine30;

import android.view.Display;
import android.view.OrientationEventListener;
import android.view.Surface;

class  OrientationListener extends OrientationEventListener {
	BaseWallpaperEngine engine;
  private Display display;
  private boolean compensateDisplay;
  private boolean enabled;

  public boolean isEnabled() { return enabled; }
  
	@Override
	public void onOrientationChanged( int orientation ) {
		if ( orientation == ORIENTATION_UNKNOWN ) {
			engine.owner.renderer.onOffsetChanged( 0.0f );
		}
		else {
      if ( compensateDisplay ) {
        // The display's rotation is added and the sum wrapped to 0..359, so the angle is relative
        // to the screen. For example, orientation 300 with ROTATION_90 becomes 390 % 360 = 30.
        int rotation = Utility.getRotation( display );
        if ( rotation == Surface.ROTATION_90 ) {
          orientation = orientation + 90;
        }
        else if ( rotation == Surface.ROTATION_180 ) {
          orientation = orientation + 180;
        }
        else if ( rotation == Surface.ROTATION_270 ) {
          orientation = orientation + 270;
        }
        orientation = orientation % 360;
      }
  		engine.owner.renderer.onOffsetChanged( orientation );
		}
	}

  protected OrientationListener() {
    super( AppContext.getContext() );
  }
}
