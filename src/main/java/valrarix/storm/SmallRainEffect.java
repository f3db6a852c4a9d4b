/*
 * Light-rain emitter. One instance is shared under every cloud when the rain mode is 2 or more. It
 * spawns every 0.3 s over a narrow x spread. Unlike RainEffect, its acceleration has no jitter,
 * and its sideways pull is slightly stronger, 10.8 against 9.45.
 */
package valrarix.storm;

import android.opengl.GLES20;

import valrarix._engine30.GL20;
import valrarix._engine30.RandomUtils;
import valrarix._engine30.ParticleEmitter;
import valrarix._engine30.Particle;
import valrarix._engine30.RenderState;

public class SmallRainEffect extends ParticleEmitter {

	public SmallRainEffect() {
		spawnInterval = 0.3f;
		spawnJitter = 0.1f;
		textureName = "raindrop";
		meshName = "rain_small";
		spawnSpreadX = 5;
	}
	
	@Override
	public void update(float dT) {
		// For the shared instance, StormWallpaper.drawFrame makes this call once per frame.
		super.update(dT);
		startColor.copyFrom(StormWallpaper.rainColor);
		endColor.copyFrom(StormWallpaper.rainColor);
	}
	
	@Override
	public void spawnParticle(Particle newP) {
		super.spawnParticle(newP);
		newP.particleLifetime = 2.0f;
		
		float scale = RandomUtils.randomFloat(1.25f, 1.65f);
		newP.startScale.set(scale, scale, scale);
		newP.endScale.set(scale, scale, scale);
		
		newP.velocity.set(8, 0, -25);
		newP.acceleration.set(10.8f, 0, -33.75f);
	}

	@Override
	public void prepareDraw(RenderState renderStates) {
		GL20.impl.glEnable(GLES20.GL_BLEND);
		GL20.impl.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
	}

	@Override
	public void finishDraw(RenderState renderStates) {}

}
