/*
 * Looks up, once per linked program, where each named uniform and attribute lives, so drawing code
 * can address them by index. The constructor resolves the u_mvp location, a location for each
 * UNIFORMS slot, and whether the program declares each ATTRIBUTES name. setAttribute binds a
 * buffer and points an attribute at it, passing the index itself as the GL attribute location. The
 * uniform setters write values through the stored locations.
 */
package valrarix._engine30;

import android.opengl.GLES20;

/**
 * A linked shader program. Attributes and uniforms are addressed by index; the shader text names
 * them as ATTRIBUTES and UNIFORMS give, and "u_mvp" is the model-view-projection matrix.
 */
public class RenderContext {
	static final String[] ATTRIBUTES = new String[15];
	static final String[] UNIFORMS = new String[49];
	static {
		ATTRIBUTES[0] = "a_position";
		ATTRIBUTES[1] = "a_normal";
		ATTRIBUTES[2] = "a_color";
		ATTRIBUTES[3] = "a_tangent";
		ATTRIBUTES[4] = "a_texcoord";
		ATTRIBUTES[6] = "a_position2";
		ATTRIBUTES[7] = "a_normal2";
		ATTRIBUTES[8] = "a_tangent2";
		ATTRIBUTES[13] = "a_weights";
		ATTRIBUTES[14] = "a_extras";
		UNIFORMS[15] = "u_texture0";
		UNIFORMS[20] = "u_texture1";
		UNIFORMS[31] = "u_blend";
		UNIFORMS[32] = "u_offset";
		UNIFORMS[34] = "u_scale";
		UNIFORMS[35] = "u_angle";
		UNIFORMS[42] = "u_color";
		UNIFORMS[43] = "u_color2";
		UNIFORMS[48] = "u_light";
	}

	final int program;
	final int mvp;
	private final int[] uniforms = new int[UNIFORMS.length];
	private final boolean[] attributes = new boolean[ATTRIBUTES.length];

	RenderContext(int program) {
		this.program = program;
		mvp = GL20.impl.glGetUniformLocation(program, "u_mvp");
		for (int i = 0; i < UNIFORMS.length; i++) {
			// Unnamed slots and names the program lacks both hold -1, a location that glUniform
			// calls ignore, so setting them does nothing.
			uniforms[i] = (UNIFORMS[i] == null) ? -1 : GL20.impl.glGetUniformLocation(program, UNIFORMS[i]);
		}
		for (int i = 0; i < ATTRIBUTES.length; i++) {
			// True only when the slot has a name and glGetAttribLocation finds it, since it
			// returns -1 for a name the program does not use.
			attributes[i] = ATTRIBUTES[i] != null && GL20.impl.glGetAttribLocation(program, ATTRIBUTES[i]) >= 0;
		}
	}

	public boolean hasAttribute(int index) {
		return attributes[index];
	}

	/**
	 * Tightly packed values from the start of the buffer: stride 0 and offset 0.
	 */
	public void setAttribute(int index, int buffer, int type, boolean normalized) {
		setAttribute(index, buffer, type, normalized, 0, 0);
	}

	public void setAttribute(int index, int buffer, int type, boolean normalized, int stride, int offset) {
		GL20.impl.glBindBuffer(GLES20.GL_ARRAY_BUFFER, buffer);
		GL20.impl.glEnableVertexAttribArray(index);
		GL20.impl.glVertexAttribPointer(index, components(index), type, normalized, stride, offset);
	}

	/**
	 * Texcoord (4) has two components, position and normal and their second sets (0, 1, 6, 7) have
	 * three, and any other index, such as color 2 or weights 13, has four.
	 */
	private static int components(int index) {
		switch (index) {
		case 4:
			return 2;
		case 0: case 1: case 6: case 7:
			return 3;
		default:
			return 4;
		}
	}

	public void setUniform(int index, float value) {
		GL20.impl.glUniform1f(uniforms[index], value);
	}

	public void setInt(int index, int value) {
		GL20.impl.glUniform1i(uniforms[index], value);
	}

	public void setFloat3(int index, float x, float y, float z) {
		GL20.impl.glUniform3f(uniforms[index], x, y, z);
	}

	public void setVector(int index, Vector3 value) {
		setFloat3(index, value.x, value.y, value.z);
	}

	public void setColor(int index, FloatColor value) {
		GL20.impl.glUniform4f(uniforms[index], value.red, value.green, value.blue, value.alpha);
	}
}
