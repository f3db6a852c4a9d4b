/*
 * A view that takes touches seen by another view: the displacement moves the event's coordinates
 * into the target's parent, and the extra area widens the target's edges for grabbing.
 */
package valrarix._engine30;

import android.graphics.Rect;
import android.view.MotionEvent;

public interface TouchTarget {
	public void handleTouch(MotionEvent event, int xDisplacement, int yDisplacement, Rect additionalTouchArea);
}
