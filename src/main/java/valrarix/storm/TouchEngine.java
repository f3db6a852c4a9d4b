/*
 * Wallpaper engine built on BaseWallpaperEngine that also turns on touch event delivery once its
 * surface is created.
 */
package valrarix.storm;

import android.view.SurfaceHolder;
import valrarix._engine30.BaseWallpaperEngine;

class TouchEngine extends BaseWallpaperEngine {
	final WallpaperService service;
	
	TouchEngine(WallpaperService service) {
		super(service);
		this.service = service;
		
	}
	
	@Override
	public void onCreate(SurfaceHolder holder) {
		super.onCreate(holder);
		this.setTouchEventsEnabled(true);
	}
}
