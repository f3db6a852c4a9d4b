package valrarix._engine30;

/**
 * Sets a sprite's own shader uniforms after its shader, texture and transform are in place.
 */
public class RenderPass {
	protected final Sprite sprite;

	public RenderPass(Sprite sprite) {
		this.sprite = sprite;
	}

	public void setUniforms(RenderState renderStates, RenderContext material) {
	}
}
