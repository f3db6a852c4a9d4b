package valrarix._engine30;

/**
 * A renderer's render state and the subsystems updated before each frame: textures first, then
 * two more that an app may plug in.
 */
public class Subsystems extends RenderState {
	public Subsystem primary = textures;
	public Subsystem secondary = new Subsystem();
	public Subsystem tertiary = new Subsystem();

	public Subsystems(BaseRenderer renderer) {
		setCamera(renderer.getCamera());
	}

	/**
	 * Forgets what lived in the lost GL context; the renderer creates and loads it again.
	 */
	public void reset() {
		shaders.clear();
		textures.unloadAll();
		meshes.unloadAll();
	}
}
