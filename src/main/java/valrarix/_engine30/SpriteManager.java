package valrarix._engine30;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Updates and draws sprites, dropping those destroyed. Touch and settings change the sprites from
 * other threads than the render thread, so every call holds the manager.
 */
public class SpriteManager {
	private final ArrayList<Sprite> sprites = new ArrayList<Sprite>();
	private RenderGroup group = new RenderGroup();

	public synchronized void add(Sprite sprite) {
		sprites.add(sprite);
		group.sprites.add(sprite);
	}

	public synchronized void update(float dT) {
		for (int i = sprites.size() - 1; i >= 0; i--) {
			Sprite sprite = sprites.get(i);
			sprite.update(dT);
			if (sprite.destroyed) {
				sprites.remove(i);
				group.sprites.remove(sprite);
			}
		}
	}

	public synchronized void draw(RenderState renderStates) {
		for (Sprite sprite : group.sprites) {
			sprite.draw(renderStates);
		}
	}

	public synchronized int countTagged(String tag) {
		int count = 0;
		for (Sprite sprite : sprites) {
			if (tag.equals(sprite.tag)) {
				count++;
			}
		}
		return count;
	}

	public synchronized void removeTagged(String tag) {
		for (int i = sprites.size() - 1; i >= 0; i--) {
			if (tag.equals(sprites.get(i).tag)) {
				group.sprites.remove(sprites.remove(i));
			}
		}
	}

	/**
	 * Rebuilds the group's draw order from the sprites, farthest (largest y) first, and draws by
	 * it from now on.
	 */
	public synchronized void regroup(RenderGroup renderGroup) {
		renderGroup.sprites.clear();
		renderGroup.sprites.addAll(sprites);
		Collections.sort(renderGroup.sprites, new Comparator<Sprite>() {
			@Override
			public int compare(Sprite a, Sprite b) {
				return Float.compare(b.position.y, a.position.y);
			}
		});
		group = renderGroup;
	}
}
