/*
 * Hosts a live wallpaper. onCreate builds one renderer and one RenderThread per service, and every
 * engine the service creates shares them. Engines reach these through package fields and update
 * the shared touching and engine state.
 */
package valrarix._engine30;

import android.service.wallpaper.WallpaperService;

public abstract class BaseWallpaperService extends WallpaperService {

  protected BaseRenderer renderer;
  RenderThread renderThread;
	BaseWallpaperEngine engine;

  // set this value to false to disable scrolling.
  protected boolean scrollEnabled = true;

  boolean touching = true;

	@Override
	public void onCreate() {
    // Set before super.onCreate and createRenderer so the renderer's constructor gets this service
    // from AppContext.getContext().
    AppContext.setContext(this);

    Log2.info( "BaseWallpaperService.onCreate()" );
		super.onCreate();
		
    if ( renderer == null ) {
        renderer = createRenderer();
    }
		
    if ( renderThread == null ) {
        renderThread = new RenderThread( renderer );
    }
    renderThread.start();
	}

  protected abstract BaseRenderer createRenderer();
	
	@Override
	public Engine onCreateEngine() { return new BaseWallpaperEngine( this ); }

	@Override
	public void onDestroy() {
        Log2.info( "BaseWallpaperService.onDestroy()" );
        renderThread.requestExit();
		super.onDestroy();
	}

}
