/*
 * A cloud sprite that wraps sideways, flashes with the bolt color at random moments, and keeps the
 * direction from itself to the shared light position. update runs before draw each frame: it wraps
 * x, fades or restarts the flash tint, and refreshes lightOffset, which CloudShadowPass reads.
 * draw renders the optional rain emitter, then the shaded cloud unless minimalist, then an
 * additive tint layer through CloudTintPass while the tint alpha is above zero.
 */
package valrarix.storm;

import android.opengl.GLES20;

import valrarix._engine30.GL20;
import valrarix._engine30.FloatColor;
import valrarix._engine30.RandomUtils;
import valrarix._engine30.ParticleEmitter;
import valrarix._engine30.RenderPass;
import valrarix._engine30.RenderState;
import valrarix._engine30.Sprite;
import valrarix._engine30.Vector3;

public class Cloud extends Sprite {
	
	FloatColor tintColor = new FloatColor(1, 1, 1, 1);
	public String tintTexture = "";
	Vector3 lightOffset = new Vector3(0, 0, 0);
	RenderPass tintPass = null;
	public ParticleEmitter rainEffect = null;

	public Cloud() {
		shaderName = "cloud";
		pass = new CloudShadowPass(this, this);
		tintPass = new CloudTintPass(this, this);
	}
	
	private float maxOffset() {
		// Half-width of the wrap band, growing with depth past the camera's y of -20, with the
		// field of view, and with the cloud's width. Example: y 20, fov 45, scale.x 3 gives 40 *
		// 0.5 + 14 + 18 = 52.
		return (position.y - -20) * (StormWallpaper.fov / 90.0f) + 14 + Math.abs(scale.x * 6);
	}
	
	@Override
	public void update(float dT) {
		super.update(dT);
		float maxX = maxOffset();
		if (position.x > maxX) {
			position.x = -maxX;
		} else if (position.x < -maxX) {
			position.x = maxX;
		}
		
		if (tintColor.alpha > 0) {
			tintColor.alpha -= dT * 1.25f;
		} else {
			// While idle, a flash starts with chance dT / 4.5 per frame, about once every 4.5
			// seconds. Its 0.5 alpha then fades at 1.25 per second, over 0.4 s.
			if (RandomUtils.randomFloat(0, 4.5f) < dT) {
				tintColor.red = StormWallpaper.boltColor.red;
				tintColor.green = StormWallpaper.boltColor.green;
				tintColor.blue = StormWallpaper.boltColor.blue;
				tintColor.alpha = 0.5f;
			}
		}
		
		lightOffset.copyFrom(StormWallpaper.lightPosition);
		lightOffset.subtract(position);
		lightOffset.normalize();
	}
	
	@Override
	public void draw(RenderState renderStates) {
		GL20.impl.glEnable(GLES20.GL_BLEND);
		// Premultiplied-alpha blending for the rain and the cloud body.
		GL20.impl.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		if (rainEffect != null) {
			drawEmitter(renderStates, rainEffect, null);
		}
		if (!StormWallpaper.minimalist) {
			drawMesh(renderStates, meshName, textureName, shaderName, transform, pass);
		}
		if (tintColor.alpha > 0) {
			// Additive blending, scaled by the tint alpha, so the flash only brightens the cloud.
			GL20.impl.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
			drawMesh(renderStates, meshName, tintTexture, "tint", transform, tintPass);
		}
	}
	
	public float randomX() {
		float maxX = maxOffset();
		return RandomUtils.randomFloat(-maxX, maxX); 
	}
}
