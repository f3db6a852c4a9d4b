/*
 * Lightning bolt sprite drawn through LightningGlowPass. It picks one of three bolt meshes, using
 * the 't' variant when striking a chosen point. Each update fades the glow twice as fast as the
 * light, holding the glow at zero. The sprite is destroyed once the light alpha reaches zero,
 * about half a second after creation.
 */
package valrarix.storm;

import valrarix._engine30.FloatColor;
import valrarix._engine30.RandomUtils;
import valrarix._engine30.Sprite;

public class Lightning extends Sprite {

	FloatColor lightColor, glowColor;
	public Lightning(float r, float g, float b, boolean isTargeted) {
		if (isTargeted) {
			meshName = "lightning" + RandomUtils.randomInt(1, 4) + "t";
		} else {
			meshName = "lightning" + RandomUtils.randomInt(1, 4);
		}
		shaderName = "lightning";
		lightColor = new FloatColor(r, g, b, 1);
		glowColor = new FloatColor(r, g, b, 1);
		pass = new LightningGlowPass(this, this);
	}
	
	@Override
	public void update(float dT) {
		super.update(dT);
		if (glowColor.alpha > 0) {
			glowColor.alpha -= dT * 4.0f;
		} else {
			glowColor.alpha = 0;
		}
		lightColor.alpha -= dT * 2.0f;
		if (lightColor.alpha <= 0) {
			destroy();
		}
	}

}
