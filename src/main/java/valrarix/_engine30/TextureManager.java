/*
 * Creates GL textures from drawable resources found by name and caches their ids, so each name is
 * uploaded once until unloadAll. bind loads on demand and attaches the texture to the unit after
 * the last one used, with nextUnit only growing here. preload either loads at once or queues the
 * name, and update, run as a Subsystem once per frame, takes one queued name per call. unloadAll
 * deletes every cached id and empties the queue.
 */
package valrarix._engine30;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Textures from the drawables of the same name. Each bind after a shader is chosen goes to the
 * next texture unit, from unit 0.
 */
public class TextureManager extends Subsystem {
	private final HashMap<String, Integer> textures = new HashMap<String, Integer>();
	private final ArrayList<String> pending = new ArrayList<String>();
	int nextUnit = 0;

	public void bind(String name) {
		int id = load(name);
		// Example: with nextUnit at 0, two binds use GL_TEXTURE0 then GL_TEXTURE1 and leave
		// nextUnit at 2.
		GL20.impl.glActiveTexture(GLES20.GL_TEXTURE0 + nextUnit++);
		GL20.impl.glBindTexture(GLES20.GL_TEXTURE_2D, id);
	}

	public int load(String name) {
		Integer loaded = textures.get(name);
		if (loaded != null) {
			return loaded;
		}
		Resources res = AppContext.getResources();
		// getIdentifier gives 0 for an unknown name, and then no bitmap is decoded.
		int resId = res.getIdentifier(name, "drawable", AppContext.getContext().getPackageName());
		BitmapFactory.Options options = new BitmapFactory.Options();
		// inScaled false keeps the stored pixel size rather than scaling to the screen density.
		options.inScaled = false;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		Bitmap bitmap = (resId == 0) ? null : BitmapFactory.decodeResource(res, resId, options);
		int[] id = new int[1];
		GL20.impl.glGenTextures(1, id, 0);
		GL20.impl.glBindTexture(GLES20.GL_TEXTURE_2D, id[0]);
		GL20.impl.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GL20.impl.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GL20.impl.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_REPEAT);
		GL20.impl.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_REPEAT);
		// A missing image still yields an id, cached under the name, so the lookup is not retried.
		if (bitmap == null) {
			Log2.error("TextureManager: no image for " + name);
		} else {
			// Four bytes per ARGB_8888 pixel: a 256x128 image needs 131072 bytes.
			ByteBuffer pixels = Utility.allocateByteBuffer(bitmap.getWidth() * bitmap.getHeight() * 4);
			bitmap.copyPixelsToBuffer(pixels);
			// copyPixelsToBuffer advances the position; rewinding lets glTexImage2D read from the
			// first pixel.
			pixels.position(0);
			GL20.impl.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, bitmap.getWidth(), bitmap.getHeight(), 0,
					GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
			// The pixels now live in GL, so the bitmap's memory is freed at once.
			bitmap.recycle();
		}
		textures.put(name, id[0]);
		return id[0];
	}

	/**
	 * Loads now, or else ahead of its use: update loads one waiting texture a frame.
	 */
	public synchronized void preload(String name, boolean now) {
		if (now) {
			load(name);
		} else {
			pending.add(name);
		}
	}

	@Override
	public synchronized void update() {
		if (!pending.isEmpty()) {
			// One load per call spreads several queued textures over as many frames.
			load(pending.remove(0));
		}
	}

	public synchronized void unloadAll() {
		pending.clear();
		int[] ids = new int[textures.size()];
		int i = 0;
		for (Integer id : textures.values()) {
			ids[i++] = id;
		}
		GL20.impl.glDeleteTextures(ids.length, ids, 0);
		textures.clear();
	}
}
