/*
 * Heavy-rain emitter that spawns a drop about every 0.1 s over a wide x and y spread. Each drop
 * starts at (8, 0, -25) and speeds up along that slant for a two-second life, with a ±5% jitter on
 * acceleration only. Its colors follow the shared rain color each frame.
 */
package valrarix.storm;

import android.opengl.GLES20;

import valrarix._engine30.GL20;
import valrarix._engine30.RandomUtils;
import valrarix._engine30.ParticleEmitter;
import valrarix._engine30.Particle;
import valrarix._engine30.RenderState;

public class RainEffect extends ParticleEmitter {

	public RainEffect() {
		spawnInterval = 0.1f;
		spawnJitter = 0.05f;
		textureName = "raindrop";
		meshName = "rain";
		spawnSpreadX = 35;
		spawnSpreadY = 15;
	}
	
	@Override
	public void update(float dT) {
		super.update(dT);
		// Copied on every update, so a change to rainColor reaches the emitter without rebuilding
		// it.
		startColor.copyFrom(StormWallpaper.rainColor);
		endColor.copyFrom(StormWallpaper.rainColor);
	}
	
	@Override
	public void spawnParticle(Particle newP) {
		super.spawnParticle(newP);
		newP.particleLifetime = 2.0f;
		
		float scale = RandomUtils.randomFloat(1.5f, 2.5f);
		newP.startScale.set(scale, scale, scale);
		newP.endScale.set(scale, scale, scale);
		
		float accelJitter = RandomUtils.randomFloat(0.95f, 1.05f);
		newP.velocity.set(8, 0, -25);
		newP.acceleration.set(9.45f * accelJitter, 0, -33.75f * accelJitter);
	}

	@Override
	public void prepareDraw(RenderState renderStates) {
		GL20.impl.glEnable(GLES20.GL_BLEND);
		GL20.impl.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
	}

	@Override
	public void finishDraw(RenderState renderStates) {}

}
