/*
 * Particle emitter whose particles start at rest and fall along -z at about 3 units per second
 * squared, with a ±5% jitter. Each particle's z scale doubles over its seven-second life.
 */
package valrarix.storm;

import android.opengl.GLES20;

import valrarix._engine30.GL20;
import valrarix._engine30.RandomUtils;
import valrarix._engine30.ParticleEmitter;
import valrarix._engine30.Particle;
import valrarix._engine30.RenderState;

public class DropEffect extends ParticleEmitter {

	public DropEffect(float emitTime) {
		spawnInterval = emitTime;
		// Jitter is one third of the interval; for 0.75 that is about 0.25.
		spawnJitter = emitTime * 0.33f;
		textureName = "drop";
		meshName = "plane_16x16";
		startColor.set(0.33f, 0.33f, 0.33f, 1);
		endColor.set(0, 0, 0, 1);
		spawnSpreadX = 12;
		spawnSpreadZ = 12;
	}

	@Override
	public void spawnParticle(Particle newP) {
		super.spawnParticle(newP);
		newP.particleLifetime = 7;
		
		float scale = RandomUtils.randomFloat(0.075f, 0.125f);
		newP.startScale.setAll(scale);
		newP.endScale.set(scale, scale, 2 * scale);
		
		float accelJitter = RandomUtils.randomFloat(0.95f, 1.05f);
		newP.velocity.set(0, 0, 0);
		newP.acceleration.set(0, 0, -3 * accelJitter);
		updateBlendFlag();
	}

	@Override
	public void prepareDraw(RenderState renderStates) {
		GL20.impl.glEnable(GLES20.GL_BLEND);
		// DST_COLOR, ONE adds the drop color times the color already drawn, so drops only brighten
		// the scene. finishDraw puts back the default premultiplied blend.
		GL20.impl.glBlendFunc(GLES20.GL_DST_COLOR, GLES20.GL_ONE);
	}

	@Override
	public void finishDraw(RenderState renderStates) {		
		GL20.impl.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
	}

}
