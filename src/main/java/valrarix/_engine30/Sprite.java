package valrarix._engine30;

/**
 * A mesh in the world: it moves by its velocity, keeps its transform from its position and scale,
 * and draws with its mesh, texture, shader and pass until it is destroyed.
 */
public class Sprite {
	public final Vector3 position = new Vector3();
	public final Vector3 scale = new Vector3(1, 1, 1);
	public Vector3 velocity = new Vector3();
	public String meshName;
	public String textureName;
	public String shaderName;
	public String tag;
	public RenderPass pass;
	public final Matrix4 transform = new Matrix4();
	boolean destroyed = false;

	public void update(float dT) {
		position.add(velocity.x * dT, velocity.y * dT, velocity.z * dT);
		transform.setIdentity();
		transform.translate(position.x, position.y, position.z);
		transform.scale(scale.x, scale.y, scale.z);
	}

	public void draw(RenderState renderStates) {
		drawMesh(renderStates, meshName, textureName, shaderName, transform, pass);
	}

	public void drawMesh(RenderState renderStates, String mesh, String texture, String shader, Matrix4 transform, RenderPass pass) {
		RenderContext material = renderStates.shaders.get(shader);
		renderStates.useShader(material);
		if (texture != null) {
			renderStates.textures.bind(texture);
		}
		renderStates.applyTransform(transform);
		if (pass != null) {
			pass.setUniforms(renderStates, material);
		}
		renderStates.meshes.getMesh(mesh).render(material);
	}

	/**
	 * Draws the emitter at this sprite's position, turned towards orientation when given.
	 */
	public void drawEmitter(RenderState renderStates, ParticleEmitter emitter, Vector3 orientation) {
		emitter.drawAt(renderStates, position.x, position.y, position.z, orientation);
	}

	public void destroy() {
		destroyed = true;
	}
}
