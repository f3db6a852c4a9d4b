/*
 * Sets additive blending and binds the glow and core bolt textures before the lightning shader
 * draws. It then passes the bolt's glow and light colors, whose alphas fade as Lightning.update
 * runs.
 */
package valrarix.storm;

import android.opengl.GLES20;

import valrarix._engine30.GL20;
import valrarix._engine30.RenderContext;
import valrarix._engine30.RenderPass;
import valrarix._engine30.RenderState;
import valrarix._engine30.Sprite;

class LightningGlowPass extends RenderPass {

	final Lightning lightning;
	
	LightningGlowPass(Lightning lightning, Sprite sprite) {
		super(sprite);
		this.lightning = lightning;
	}

	@Override
	public void setUniforms(RenderState renderStates, RenderContext mat) {
		GL20.impl.glEnable(GLES20.GL_BLEND);
		GL20.impl.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
		
		mat.setInt(15, 0);
		renderStates.textures.bind("lightning_pieces_glow");
		mat.setInt(20, 1);
		renderStates.textures.bind("lightning_pieces_core");
		
		mat.setColor(42, lightning.glowColor);
		mat.setColor(43, lightning.lightColor);
	}
}
