package valrarix._engine30;

import java.util.ArrayList;

/**
 * The order sprites draw in: farthest first, so that nearer ones blend over them.
 */
public class RenderGroup {
	final ArrayList<Sprite> sprites = new ArrayList<Sprite>();
}
