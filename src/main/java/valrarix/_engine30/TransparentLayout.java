/*
 * Parent for the render view; its empty requestTransparentRegion drops the transparent-region
 * requests that children send upward.
 */
package valrarix._engine30;

import android.view.View;
import android.widget.RelativeLayout;

/**
 * RelativeLayout that ignores transparent region requests from its children.
 */
class TransparentLayout extends RelativeLayout {

  public TransparentLayout() {
    super( AppContext.getContext() );
  }

  @Override
  public void requestTransparentRegion(View child) {
  }
  
}
