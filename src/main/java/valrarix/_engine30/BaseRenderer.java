/*
 * Base for per-frame drawing. Callers feed it surface sizes, drags, touches, scroll offsets and
 * sensor data through overridable no-op hooks, and subclasses implement drawFrame. It keeps the
 * last surface size, which backs getWidth, getHeight and the viewport that onSurfaceChanged and
 * reset apply. It also owns a Subsystems group built around this renderer.
 */
package valrarix._engine30;

import android.content.Context;

/**
 * Manage calls to render graphics per frame.
 */
public abstract class BaseRenderer implements RenderCallbacks {

  protected final Context context;
  protected final Subsystems subsystems;

  public BaseRenderer() {
    context = AppContext.getContext();
    subsystems = new Subsystems(this);
  }
  
  // Deprecated.  The given context is ignored; the application context is used instead.
  @Deprecated
  public BaseRenderer( Context context ) {
    this();
  }

  public void onCreate() {}
  
  public void onStart() {}
  
  public void onResume() {}
  
  public void onPause() {}
  
  public void onStop() {}

  private boolean visible = true;
  public void setVisible( boolean visible ) {
    this.visible = visible;
  }
  
  private int surfaceWidth = 0;
  private int surfaceHeight = 0;
  
  protected final int getWidth() { return surfaceWidth; }
  protected final int getHeight() { return surfaceHeight; }
  protected final float getAspectRatio() {
    // Both sizes start at 0, so before the first surface change this is 0/0, which is NaN in float
    // math.
    return (float)surfaceWidth / (float)surfaceHeight;
  }
  protected final boolean isLandscape() {
    return getWidth() > getHeight();
  }
  
  protected void onSurfaceResized() {}
  
  public abstract void drawFrame();
  
  public final void onSurfaceChanged(int width, int height) {
      // A repeat notification with an unchanged size returns early, so the viewport call and
      // onSurfaceResized run only on a real change.
      if ( width == surfaceWidth && height == surfaceHeight ) {
          // ignore redundant surface change notifications
          return;
      }
      
      // surface has changed
      if ( true ) {
            Log2.info("BaseRenderer.onSurfaceChanged( " + width + ", " + height + " )");
      }
      surfaceWidth = width;
      surfaceHeight = height;

      GL20.impl.glViewport(0, 0, surfaceWidth, surfaceHeight);
      onSurfaceResized();
  }

  public void onDragStart( float x, float y ) {
  }
  
  public void onDrag( float x, float y ) {}
  
  public void onDragEnd( float x, float y ) {}
  
  public void onScroll( float x, float y ) {
  }

  @Override
  public void onOffsetChanged( float offset, boolean wrapping ) {
  }
  
  public void onOffsetChanged( float offset ) {
  }
  
  public void onTouch( float x, float y, int action ) {
  }

  public void onPointer( float x, float y, int action, int pointerID ) {
  }
  
  public void onGravity( Vector3 gravity, Vector3 linearAcceleration ) {
  }
  
  public final Camera getCamera() {
    // Returns whatever createCamera builds. By default that is a new Camera, so two calls give two
    // separate objects.
    return createCamera();
  }

  protected Camera createCamera() {
    return new Camera();
  }

  /**
   * Get the "reference" height in vertical resolution.
   */
  public float getReferenceHeight() {
    return 1080.f;
  }

  public void updateSubsystems() {
    subsystems.primary.update();
    subsystems.secondary.update();
    subsystems.tertiary.update();
  }

  public final void reset() {
    subsystems.reset();
    // The viewport is reapplied from the stored size because reset receives none. onResume then
    // runs after subsystems.reset().
    GL20.impl.glViewport(0, 0, surfaceWidth, surfaceHeight);
    onResume();
  }
}
