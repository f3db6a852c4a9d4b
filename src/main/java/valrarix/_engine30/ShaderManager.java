/*
 * Compiles and links GL shader programs and keeps each, wrapped in a RenderContext, under a name
 * for later lookup with get. The shader arguments to create are asset names whose text is read
 * through Assets, and read, compile and link failures are logged, not thrown. clear drops the
 * table so that programs can be created again in a new context.
 */
package valrarix._engine30;

import android.opengl.GLES20;

import java.io.IOException;
import java.util.HashMap;

/**
 * Builds shader programs from the text of their vertex and pixel shaders, kept by name.
 */
public class ShaderManager {
	private final HashMap<String, RenderContext> programs = new HashMap<String, RenderContext>();

	public RenderContext get(String name) {
		return programs.get(name);
	}

	public RenderContext create(String name, String vertexShader, String pixelShader) {
		int program = GL20.impl.glCreateProgram();
		GL20.impl.glAttachShader(program, compile(GLES20.GL_VERTEX_SHADER, vertexShader));
		GL20.impl.glAttachShader(program, compile(GLES20.GL_FRAGMENT_SHADER, pixelShader));
		// Locations must be bound before glLinkProgram to take effect, so index i of ATTRIBUTES is
		// attribute location i in every program.
		for (int i = 0; i < RenderContext.ATTRIBUTES.length; i++) {
			if (RenderContext.ATTRIBUTES[i] != null) {
				GL20.impl.glBindAttribLocation(program, i, RenderContext.ATTRIBUTES[i]);
			}
		}
		GL20.impl.glLinkProgram(program);
		int[] status = new int[1];
		GL20.impl.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
		// A failed link is only logged; the program is still stored and returned.
		if (status[0] == 0) {
			Log2.error("ShaderManager: linking " + name + " failed: " + GL20.impl.glGetProgramInfoLog(program));
		}
		RenderContext context = new RenderContext(program);
		// A second create under the same name replaces the earlier entry.
		programs.put(name, context);
		return context;
	}

	private static int compile(int type, String sourceName) {
		int shader = GL20.impl.glCreateShader(type);
		try {
			// On a read error the shader is left without source, yet is still compiled and
			// returned.
			GL20.impl.glShaderSource(shader, new String(Assets.readAll(Assets.open(sourceName)), "UTF-8"));
		} catch (IOException e) {
			Log2.error("ShaderManager: can't read " + sourceName);
		}
		GL20.impl.glCompileShader(shader);
		int[] status = new int[1];
		GL20.impl.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
		if (status[0] == 0) {
			Log2.error("ShaderManager: compiling " + sourceName + " failed: " + GL20.impl.glGetShaderInfoLog(shader));
		}
		return shader;
	}

	/**
	 * Forgets every program, as after the GL context was lost.
	 */
	void clear() {
		programs.clear();
	}
}
