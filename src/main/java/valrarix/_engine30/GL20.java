package valrarix._engine30;

import android.opengl.GLES20;

/**
 * OpenGL ES 2.0, through which the engine draws.
 */
public class GL20 extends GLES20 {
	public static final GL20 impl = new GL20();

	/**
	 * Whether vertex data may be given as GL_HALF_FLOAT_OES.
	 */
	public boolean supportsHalfFloat() {
		String extensions = glGetString(GL_EXTENSIONS);
		return extensions != null && extensions.contains("GL_OES_vertex_half_float");
	}
}
