package valrarix._engine30;

/**
 * What drawing goes through: the shaders, meshes and textures, the shader in use, the camera, and
 * the model transform that applyTransform hands to the shader with the camera's.
 */
public class RenderState {
	public final ShaderManager shaders = new ShaderManager();
	public final MeshManager meshes = new MeshManager();
	public final TextureManager textures = new TextureManager();

	private final Matrix4 model = new Matrix4();
	private final Matrix4 modelView = new Matrix4();
	private final Matrix4 modelViewProjection = new Matrix4();
	private RenderContext material;
	private Camera camera;

	public void useShader(RenderContext material) {
		this.material = material;
		GL20.impl.glUseProgram(material.program);
		textures.nextUnit = 0;
	}

	public void setCamera(Camera camera) {
		this.camera = camera;
	}

	public Camera getCamera() {
		return camera;
	}

	public void loadIdentity() {
		model.setIdentity();
	}

	/**
	 * Starts the model transform from a rotation; later translations move it as a whole.
	 */
	public void setOrientation(float degrees, float x, float y, float z) {
		model.setRotation(degrees, x, y, z);
	}

	public void resetOrientation() {
		model.setIdentity();
	}

	public void translate(float x, float y, float z) {
		model.translate(x, y, z);
	}

	public void scale(float x, float y, float z) {
		model.scale(x, y, z);
	}

	public void rotate(float degrees, float x, float y, float z) {
		model.rotate(degrees, x, y, z);
	}

	public void applyTransform(Matrix4 transform) {
		model.set(transform);
		applyTransform();
	}

	public void applyTransform() {
		Matrix4.multiply(modelView, camera.view, model);
		Matrix4.multiply(modelViewProjection, camera.projection, modelView);
		GL20.impl.glUniformMatrix4fv(material.mvp, 1, false, modelViewProjection.values, 0);
	}
}
