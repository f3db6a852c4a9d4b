/*
 * Runs a renderer as a daydream. The subclass supplies the renderer when the window attaches, and
 * the dream's start and stop map onto the render view's start, resume and pause.
 */
package valrarix._engine30;

import android.annotation.TargetApi;
import android.service.dreams.DreamService;

@TargetApi(17)
public abstract class BaseDreamService extends DreamService {
  private RenderView glView;
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Set first so that createRenderer and the RenderView built in onAttachedToWindow get this
		// service from AppContext.getContext().
		AppContext.setContext(this);
	}
	
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();

    setInteractive(false);
		setFullscreen(true);
		setScreenBright(true);

    BaseRenderer renderer = createRenderer();
    glView = new RenderView(AppContext.getContext(), renderer);
		glView.setZOrderOnTop(true);

    TransparentLayout layout = new TransparentLayout();
    layout.addView(glView);
    setContentView(layout);
  }
	
	@Override
	public void onDetachedFromWindow() {
    // The view is shut down before super runs and the field is cleared, so a later attach builds a
    // fresh view.
    glView.shutdown();
    glView = null;
		super.onDetachedFromWindow();
	}
	
	@Override
	public void onDreamingStarted() {
		super.onDreamingStarted();
    glView.startRendering();
    glView.resumeRendering();
  }
	
	@Override
	public void onDreamingStopped() {
		super.onDreamingStopped();
    glView.pauseRendering();
  }
	
	protected abstract BaseRenderer createRenderer();
}
