/*
 * Holds a 4x4 float matrix in column-major order and builds the usual graphics transforms:
 * perspective, frustum, orthographic, look-at, axis-angle rotation, translation, scaling,
 * multiplication and inversion. Static helpers work on raw 16-float arrays, and the instance
 * methods apply them to the shared values array. The buffer field wraps that same array, so every
 * change is visible there without a copy. Static scratch arrays for inversion and a per-instance
 * rotation array are allocated on first use and then reused.
 */
package valrarix._engine30;

import android.opengl.Matrix;

import java.io.Serializable;
import java.nio.FloatBuffer;

/**
 * A 4x4 column-major matrix of floats, backed by an array that is also
 * wrapped in a FloatBuffer for easy transport to open GL functions.
 */
public class Matrix4 implements Serializable {
	private static final float[] IDENTITY = {
		1, 0, 0, 0,
		0, 1, 0, 0,
		0, 0, 1, 0,
		0, 0, 0, 1
	};
	
	/**
	 * Replaces the whole matrix with a symmetric perspective frustum. For example, fov 90, znear 1
	 * and aspect 1.5 give ymax = tan(45 degrees) = 1 and xmax = 1.5. Because the bounds are
	 * symmetric, right + left and top + bottom are zero, so setFrustum's off-centre terms come out
	 * as 0. A zfar equal to znear passes the check here, but setFrustum then rejects it.
	 */
	public static void setPerspective(Matrix4 dst, float fov, float aspect, float znear, float zfar) {
		if (znear <= 0) {
			throw new IllegalArgumentException("znear <= 0 isn't a good idea");
		}
		if (zfar < znear) {
			throw new IllegalArgumentException("zfar shouldn't be lower than znear");
		}
		// half of the field of view, converted from degrees to radians
		final float ymax = znear * (float) Math.tan(0.008726646f * fov);
		final float xmax = ymax * aspect;	
		setFrustum(dst.values, -xmax, xmax, -ymax, ymax, znear, zfar);
	}
	
	/**
	 * Stores the inverse of src in dst.
	 */
	public static void invert(Matrix4 dst, Matrix4 src) {
		invertM(dst.values, 0, src.values, 0);
	}
	
	public static void multiply(Matrix4 dst, Matrix4 m1, Matrix4 m2) {
		multiplyMM(dst.values, m1.values, m2.values);
	}
	
	/**
	 * Treats the color's red, green, blue and alpha as x, y, z and w, and computes matrix * vec.
	 * Each output component is a row of the column-major array dotted with the vector. The inputs
	 * are read into locals before dst is written, so dst and vec may be the same object.
	 */
	public static void multiplyVec4(FloatColor dst, FloatColor vec, Matrix4 matrix){
		final float[] m = matrix.values;
		float v0 = vec.red;
		float v1 = vec.green;
		float v2 = vec.blue;
		float v3 = vec.alpha;
		dst.red =   m[ 0] * v0 +   m[ 4] * v1 +   m[ 8] * v2 +  m[12] * v3;
		dst.green = m[ 1] * v0 +   m[ 5] * v1 +   m[ 9] * v2 +  m[13] * v3;
		dst.blue =  m[ 2] * v0 +   m[ 6] * v1 +   m[10] * v2 +  m[14] * v3;
		dst.alpha = m[ 3] * v0 +   m[ 7] * v1 +   m[11] * v2 +  m[15] * v3;
	}
	
	/**
	 * Computes dst = m1 * m2 in column-major layout. For example, dst[4] is row 0 of m1 (indices
	 * 0, 4, 8, 12) dotted with column 1 of m2 (indices 4 to 7). All 32 inputs are copied into
	 * locals before any write, so dst may be the same array as m1 or m2; rotate relies on this.
	 */
	private static void multiplyMM(
		float[] dst, float[] m1, float[] m2
	) {
		float l0,l1,l2,l3,l4,l5,l6,l7,l8,l9,l10,l11,l12,l13,l14,l15;
		float r0,r1,r2,r3,r4,r5,r6,r7,r8,r9,r10,r11,r12,r13,r14,r15;
		l0 = m1[0];
		l1 = m1[1];
		l2 = m1[2];
		l3 = m1[3];
		l4 = m1[4];
		l5 = m1[5];
		l6 = m1[6];
		l7 = m1[7];
		l8 = m1[8];
		l9 = m1[9];
		l10 = m1[10];
		l11 = m1[11];
		l12 = m1[12];
		l13 = m1[13];
		l14 = m1[14];
		l15 = m1[15];
		r0 = m2[0];
		r1 = m2[1];
		r2 = m2[2];
		r3 = m2[3];
		r4 = m2[4];
		r5 = m2[5];
		r6 = m2[6];
		r7 = m2[7];
		r8 = m2[8];
		r9 = m2[9];
		r10 = m2[10];
		r11 = m2[11];
		r12 = m2[12];
		r13 = m2[13];
		r14 = m2[14];
		r15 = m2[15];
		dst[ 0] = l0*r0 + l4*r1 + l8*r2 + l12*r3;
		dst[ 4] = l0*r4 + l4*r5 + l8*r6 + l12*r7;
		dst[ 8] = l0*r8 + l4*r9 + l8*r10 + l12*r11;
		dst[12] = l0*r12 + l4*r13 + l8*r14 + l12*r15;
		dst[ 1] = l1*r0 + l5*r1 + l9*r2 + l13*r3;
		dst[ 5] = l1*r4 + l5*r5 + l9*r6 + l13*r7;
		dst[ 9] = l1*r8 + l5*r9 + l9*r10 + l13*r11;
		dst[13] = l1*r12 + l5*r13 + l9*r14 + l13*r15;
		dst[ 2] = l2*r0 + l6*r1 + l10*r2 + l14*r3;
		dst[ 6] = l2*r4 + l6*r5 + l10*r6 + l14*r7;
		dst[10] = l2*r8 + l6*r9 + l10*r10 + l14*r11;
		dst[14] = l2*r12 + l6*r13 + l10*r14 + l14*r15;
		dst[ 3] = l3*r0 + l7*r1 + l11*r2 + l15*r3;
		dst[ 7] = l3*r4 + l7*r5 + l11*r6 + l15*r7;
		dst[11] = l3*r8 + l7*r9 + l11*r10 + l15*r11;
		dst[15] = l3*r12 + l7*r13 + l11*r14 + l15*r15;
	}
	
	/**
	 * Adds to the translation column only. When the bottom row is 0 0 0 1, this equals applying
	 * the shift after the existing transform, whereas rotate and scale act before it.
	 */
	public static void translate(float[] m, float x, float y, float z) {
		m[12] += x;
		m[13] += y;
		m[14] += z;
	}
	
	/**
	 * Overwrites all 16 entries with a rotation of a degrees about (x, y, z), using the axis-angle
	 * formula with t = 1 - cos. The axis is used as given and not normalized, so only a unit axis
	 * yields a pure rotation. Example: a = 90 about (0, 0, 1) gives s = 1, c = 0, so m[0] = 0,
	 * m[1] = 1, m[4] = -1, m[5] = 0, which maps the x axis onto y.
	 */
	private static void setRotation(float[] m, float a, float x, float y, float z) {
		a /= (180f / (float)Math.PI);
		float s = (float)Math.sin(a);
		float c = (float)Math.cos(a);
		float t = 1.0f - c;
		m[0] = x * x * t + c;
		m[4] = -z * s + x * y * t;
		m[8] = y * s + x * z * t;
		m[12] = 0.0f;
		m[1] = z * s + y * x * t;
		m[5] = y * y * t + c;
		m[9] = s * -x + y * z * t;
		m[13] = 0.0f;
		m[2] = -y * s + z * x * t;
		m[6] = x * s + z * y * t;
		m[10] = c + t * (z * z);
		m[14] = 0.0f;
		m[3] = 0.0f;
		m[7] = 0.0f;
		m[11] = 0.0f;
		m[15] = 1.0f;
	}
	
	/**
	 * Maps the box to the -1..1 cube, with depth negated. For example, left 0 and right 800 give
	 * m[0] = 2/800 and m[12] = -1, so x = 0 maps to -1 and x = 800 maps to 1. Equal bounds on any
	 * axis would divide by zero, so they throw instead.
	 */
	public static void setOrtho(float[] matrix, float left, float right, float bottom, float top, float nearValue, float farValue) {
		if (left == right) {
			throw new IllegalArgumentException("matrixArrayOrtho: left == right");
		}
		if (bottom == top) {
			throw new IllegalArgumentException("matrixArrayOrtho: bottom == top");
		}
		if (nearValue == farValue) {
			throw new IllegalArgumentException("matrixArrayOrtho: near == far");
		}
		float invWidth = 1.0f / (right - left);
		float invHeight = 1.0f / (top - bottom);
		float invDepth = 1.0f / (farValue - nearValue);
		matrix[0] = 2.0f * invWidth;
		matrix[1] = 0.0f;
		matrix[2] = 0.0f;
		matrix[3] = 0.0f;
		matrix[4] = 0.0f;
		matrix[5] = 2.0f * invHeight;
		matrix[6] = 0.0f;
		matrix[7] = 0.0f;
		matrix[8] = 0.0f;
		matrix[9] = 0.0f;
		matrix[10] = -2.0f * invDepth;
		matrix[11] = 0.0f;
		matrix[12] = invWidth * -(right + left);
		matrix[13] = invHeight * -(top + bottom);
		matrix[14] = invDepth * -(farValue + nearValue);
		matrix[15] = 1.0f;
	}
	
	/**
	 * The eye and center must differ, and up must not be parallel to the view direction; otherwise
	 * a length of zero makes the reciprocal infinite.
	 */
	public static void setLookAt(
		float[] matrix,
    	float eyeX, float eyeY, float eyeZ,
    	float centerX, float centerY, float centerZ,
    	float upX, float upY, float upZ
	) {
	    float fx = centerX - eyeX;
	    float fy = centerY - eyeY;
	    float fz = centerZ - eyeZ;

	    // Normalize f
	    float rlf = 1.0f / Matrix.length(fx, fy, fz);
	    fx *= rlf;
	    fy *= rlf;
	    fz *= rlf;

	    // compute s = f x up (x means "cross product")
	    float sx = fy * upZ - fz * upY;
	    float sy = fz * upX - fx * upZ;
	    float sz = fx * upY - fy * upX;

	    // and normalize s
	    float rls = 1.0f / Matrix.length(sx, sy, sz);
	    sx *= rls;
	    sy *= rls;
	    sz *= rls;

	    // compute u = s x f
	    float ux = sy * fz - sz * fy;
	    float uy = sz * fx - sx * fz;
	    float uz = sx * fy - sy * fx;

	    // The rotation rows are s, u and -f, so the view direction ends up along -z.
	    matrix[0] = sx;
	    matrix[1] = ux;
	    matrix[2] = -fx;
	    matrix[3] = 0.0f;

	    matrix[4] = sy;
	    matrix[5] = uy;
	    matrix[6] = -fy;
	    matrix[7] = 0.0f;

	    matrix[8] = sz;
	    matrix[9] = uz;
	    matrix[10] = -fz;
	    matrix[11] = 0.0f;

	    matrix[12] = 0.0f;
	    matrix[13] = 0.0f;
	    matrix[14] = 0.0f;
	    matrix[15] = 1.0f;

	    // The translation is applied on the right, so points are first shifted by -eye and then
	    // rotated into view space.
	    Matrix.translateM(matrix, 0, -eyeX, -eyeY, -eyeZ);
	}
	
	// Scratch arrays for invertM, allocated on first use.
	private static float[] transposed;
	private static float[] cofactors;
	
	/**
	 * Inverts by the cofactor method: it transposes the input, builds the 16 cofactors from
	 * pairwise products of the lower half (pa to pl) and upper half (pm to px), then divides them
	 * by the determinant. The input is fully read into locals and the scratch arrays before out is
	 * written, so out may be the same array as m. A singular input gives a determinant of zero, so
	 * float division fills out with infinite or NaN values.
	 */
	public static boolean invertM(float[] out, int outOffset, float[] m, int mOffset) {
		if (transposed == null) {
			transposed = new float[16];
		}
		transposeM(transposed, 0, m, mOffset);
		final float v0 = transposed[0];
		final float v1 = transposed[1];
		final float v2 = transposed[2];
		final float v3 = transposed[3];
		final float v4 = transposed[4];
		final float v5 = transposed[5];
		final float v6 = transposed[6];
		final float v7 = transposed[7];
		final float v8 = transposed[8];
		final float v9 = transposed[9];
		final float v10 = transposed[10];
		final float v11 = transposed[11];
		final float v12 = transposed[12];
		final float v13 = transposed[13];
		final float v14 = transposed[14];
		final float v15 = transposed[15];
		final float pa = v10 * v15;
		final float pb = v11 * v14;
		final float pc = v9 * v15;
		final float pd = v11 * v13;
		final float pe = v9 * v14;
		final float pf = v10 * v13;
		final float pg = v8 * v15;
		final float ph = v11 * v12;
		final float pi = v8 * v14;
		final float pj = v10 * v12;
		final float pk = v8 * v13;
		final float pl = v9 * v12;
		if (cofactors == null) {
			cofactors = new float[16];
		}
		cofactors[0] = (pa * v5 + pd * v6 + pe * v7) - (pb * v5 + pc * v6 + pf * v7);
		cofactors[1] = (pb * v4 + pg * v6 + pj * v7) - (pa * v4 + ph * v6 + pi * v7);
		cofactors[2] = (pc * v4 + ph * v5 + pk * v7) - (pd * v4 + pg * v5 + pl * v7);
		cofactors[3] = (pf * v4 + pi * v5 + pl * v6) - (pe * v4 + pj * v5 + pk * v6);
		cofactors[4] = (pb * v1 + pc * v2 + pf * v3) - (pa * v1 + pd * v2 + pe * v3);
		cofactors[5] = (pa * v0 + ph * v2 + pi * v3) - (pb * v0 + pg * v2 + pj * v3);
		cofactors[6] = (pd * v0 + pg * v1 + pl * v3) - (pc * v0 + ph * v1 + pk * v3);
		cofactors[7] = (pe * v0 + pj * v1 + pk * v2) - (pf * v0 + pi * v1 + pl * v2);
		
		final float pm = v2 * v7;
		final float pn = v3 * v6;
		final float po = v1 * v7;
		final float pp = v3 * v5;
		final float pq = v1 * v6;
		final float pr = v2 * v5;
		final float ps = v7 * v0;
		final float pt = v3 * v4;
		final float pu = v6 * v0;
		final float pv = v2 * v4;
		final float pw = v5 * v0;
		final float px = v4 * v1;
		
		cofactors[8] = (pm * v13 + pp * v14 + pq * v15) - (pn * v13 + po * v14 + pr * v15);
		cofactors[9] = (pn * v12 + ps * v14 + pv * v15) - (pm * v12 + pt * v14 + pu * v15);
		cofactors[10] = (po * v12 + pt * v13 + pw * v15) - (pp * v12 + ps * v13 + px * v15);
		cofactors[11] = (pr * v12 + pu * v13 + px * v14) - (pq * v12 + pv * v13 + pw * v14);
		cofactors[12] = (po * v10 + pr * v11 + pn * v9) - (pq * v11 + pm * v9 + pp * v10);
		cofactors[13] = (pu * v11 + pm * v8 + pt * v10) - (ps * v10 + pv * v11 + pn * v8);
		cofactors[14] = (ps * v9 + px * v11 + pp * v8) - (pw * v11 + po * v8 + pt * v9);
		cofactors[15] = (pw * v10 + pq * v8 + pv * v9) - (px * v10 + pu * v9 + pr * v8);
		
		// The determinant is the first transposed row dotted with its cofactors.
		float invDeterminant = 1f / (v0 * cofactors[0] + v1 * cofactors[1] + v2 * cofactors[2] + v3 * cofactors[3]);

		for (int i = 0; i < 16; ++i) {
			out[i + outOffset] = (cofactors[i] * invDeterminant);
		}
		return true;
	}
	
	/**
	 * Builds a perspective frustum in which values[11] = -1 copies -z into w. Depth maps near to
	 * -1 and far to +1 after the divide. For example, near 1 and far 3 give invDepth = -0.5,
	 * values[10] = -2 and values[14] = -3. Then z = -1 yields (2 - 3) / 1 = -1, and z = -3 yields
	 * (6 - 3) / 3 = 1.
	 */
	private static void setFrustum(float[] values, float left, float right, float bottom, float top, float nearValue, float farValue) {
		if (left == right) {
			throw new IllegalArgumentException("matrixArrayFrustum: left == right");
		}
		if (top == bottom) {
			throw new IllegalArgumentException("matrixArrayFrustum: top == bottom");
		}
		if (nearValue == farValue) {
			throw new IllegalArgumentException("matrixArrayFrustum: near == far");
		}
		if (nearValue <= 0.0f) {
			throw new IllegalArgumentException("matrixArrayFrustum: near <= 0.0f");
		}
		if (farValue <= 0.0f) {
			throw new IllegalArgumentException("matrixArrayFrustum: far <= 0.0f");
		}
		float invWidth = 1.0f / (right - left);
		float invHeight = 1.0f / (top - bottom);
		float invDepth = 1.0f / (nearValue - farValue);
		values[0] = nearValue * invWidth * 2.0f;
		values[1] = 0.0f;
		values[2] = 0.0f;
		values[3] = 0.0f;
		values[4] = 0.0f;
		values[5] = nearValue * invHeight * 2.0f;
		values[6] = 0.0f;
		values[7] = 0.0f;
		values[8] = invWidth * (right + left) * 2.0f;
		values[9] = invHeight * (top + bottom);
		values[10] = (farValue + nearValue) * invDepth;
		values[11] = -1.0f;
		values[12] = 0.0f;
		values[13] = 0.0f;
		values[14] = invDepth * (farValue * nearValue) * 2.0f;
		values[15] = 0.0f;
	}
	
	/**
	 * Input row y (indices 4y to 4y+3) becomes output column y. out and in must be different
	 * arrays, because entries are written while others are still unread.
	 */
	public static void transposeM(float[] out, int offset, float[] in, int inOffset) {
		for (int y = 0; y < 4; y++) {
			int i2 = (y * 4) + inOffset;
			out[y + 0 + offset] = in[i2 + 0];
			out[y + 4 + offset] = in[i2 + 1];
			out[y + 8 + offset] = in[i2 + 2];
			out[y + 12 + offset] = in[i2 + 3];
		}
	}
	
	/**
	 * Column-major storage: the translation sits at indices 12 to 14.
	 */
	public final float[] values = new float[16];
	/**
	 * Wraps the values array itself, so the buffer always reflects the current entries.
	 */
	public final FloatBuffer buffer = FloatBuffer.wrap(values);
	
	/**
	 * Per-instance scratch for rotate, kept so that repeated rotations don't allocate.
	 */
	private float[] rotationMatrix;
	
	public Matrix4() {
		setIdentity();
	}
	
	private void ensureRotationMatrix() {
		if (rotationMatrix == null) {
			rotationMatrix = new float[16];
		}
	}
	
	public void translate(float x, float y, float z) {
		translate(values, x, y, z);
	}
	
	/**
	 * Composes the rotation after the current matrix (values = values * R), so it acts on points
	 * before the existing transform. This differs from setRotation, which discards the current
	 * contents.
	 */
	public void rotate(float a, float x, float y, float z) {
		ensureRotationMatrix();
		setRotation(this.rotationMatrix, a, x, y, z);
		multiplyMM(this.values, this.values, this.rotationMatrix);
	}
	
	/**
	 * Replaces the current contents rather than composing with them; lookAt below does the same.
	 */
	public void ortho(float left, float right, float bottom, float top, float nearValue, float farValue) {
		setOrtho(this.values, left, right, bottom, top, nearValue, farValue);
	}
	
	public void lookAt(
		float eyeX, float eyeY, float eyeZ,
    	float centerX, float centerY, float centerZ,
    	float upX, float upY, float upZ
	) {
		setLookAt(values, eyeX, eyeY, eyeZ, centerX, centerY, centerZ, upX, upY, upZ);
	}
	
	public void set(Matrix4 matrix) {
		setValues(matrix.values);
	}
	
	public void transform(FloatColor dest, FloatColor src) {
		multiplyVec4(dest, src, this);
	}
	
	/**
	 * Copies the first 16 values of the given array into this matrix.
	 * Arrays shorter than 16 are ignored.
	 */
	public void setValues(float[] matrix) {
		if (matrix.length >= 16) {
			System.arraycopy(matrix, 0, values, 0, 16);
		}
	}
	
	/**
	 * Compares entries exactly, so a matrix that is only numerically close to identity returns
	 * false. For example, rotate(360, 0, 0, 1) leaves a tiny nonzero sine in the entries.
	 */
	public boolean isIdentity() {
		return
			values[0] == IDENTITY[0] &&
			values[1] == IDENTITY[1] &&
			values[2] == IDENTITY[2] &&
			values[3] == IDENTITY[3] &&
			values[4] == IDENTITY[4] &&
			values[5] == IDENTITY[5] &&
			values[6] == IDENTITY[6] &&
			values[7] == IDENTITY[7] &&
			values[8] == IDENTITY[8] &&
			values[9] == IDENTITY[9] &&
			values[10] == IDENTITY[10] &&
			values[11] == IDENTITY[11] &&
			values[12] == IDENTITY[12] &&
			values[13] == IDENTITY[13] &&
			values[14] == IDENTITY[14] &&
			values[15] == IDENTITY[15];
	}
	
	public void setIdentity() {
		System.arraycopy(IDENTITY, 0, values, 0, 16);
	}
	
	/**
	 * Multiplies columns 0, 1 and 2 by x, y and z, which equals values * S. The scale therefore
	 * acts before the existing transform, and the translation column is untouched.
	 */
	public void scale(float x, float y, float z) {
		values[0] *= x;
		values[4] *= y;
		values[8] *= z;
		
		values[1] *= x;
		values[5] *= y;
		values[9] *= z;
		
		values[2] *= x;
		values[6] *= y;
		values[10] *= z;
	}
	
	/**
	 * Discards the current contents, including any translation, and leaves a pure rotation.
	 */
	public void setRotation(float degrees, float axisX, float axisY, float axisZ) {
		setRotation(values, degrees, axisX, axisY, axisZ);
	}
	
	public void perspective(float fov, float aspect, float znear, float zfar) {
		setPerspective(this, fov, aspect, znear, zfar);
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("\n");
		sb.append(values[ 0] + " " + values[ 1] + " " + values[ 2] + " " + values[ 3] + "\n");
		sb.append(values[ 4] + " " + values[ 5] + " " + values[ 6] + " " + values[ 7] + "\n");
		sb.append(values[ 8] + " " + values[ 9] + " " + values[10] + " " + values[11] + "\n");
		sb.append(values[12] + " " + values[13] + " " + values[14] + " " + values[15]);
		return sb.toString();
	}
}
