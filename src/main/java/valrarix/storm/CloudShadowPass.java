/*
 * Gives the cloud shader the shared sky and flash tint colors and this cloud's lightOffset, in
 * slots 42, 43 and 48, the same slots drawBackground fills.
 */
package valrarix.storm;

import valrarix._engine30.RenderContext;
import valrarix._engine30.RenderPass;
import valrarix._engine30.RenderState;
import valrarix._engine30.Sprite;

class CloudShadowPass extends RenderPass {

	final Cloud cloud;
	
	CloudShadowPass(Cloud cloud, Sprite sprite) {
		super(sprite);
		this.cloud = cloud;
	}
	
	@Override
	public void setUniforms(RenderState renderStates, RenderContext mat) {
		mat.setColor(42, StormWallpaper.skyColor);
		mat.setColor(43, StormWallpaper.tintColor);
		mat.setVector(48, cloud.lightOffset);
	}

}
