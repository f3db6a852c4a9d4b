package valrarix.storm;

import valrarix._engine30.BaseRenderer;
import valrarix._engine30.BaseWallpaperService;

/**
 * The live wallpaper: the storm drawn by StormWallpaper, on engines that take touches.
 */
public class WallpaperService extends BaseWallpaperService {

	@Override
	protected BaseRenderer createRenderer() {
		return new StormWallpaper(this);
	}

	@Override
	public Engine onCreateEngine() {
		return new TouchEngine(this);
	}
}
