/*
 * A 3-component float vector with public x, y, z. Instance methods change this vector in place;
 * the static forms write into an out vector the caller supplies, which may be an operand.
 */
package valrarix._engine30;

public class Vector3 {
	public float x;
	public float y;
	public float z;

	public Vector3() {
	}

	public Vector3(float x, float y, float z) {
		set(x, y, z);
	}

	public void set(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public void setAll(float v) {
		set(v, v, v);
	}

	public void copyFrom(Vector3 v) {
		set(v.x, v.y, v.z);
	}

	public void add(float x, float y, float z) {
		set(this.x + x, this.y + y, this.z + z);
	}

	public void subtract(float x, float y, float z) {
		set(this.x - x, this.y - y, this.z - z);
	}

	public void subtract(Vector3 v) {
		subtract(v.x, v.y, v.z);
	}

	public void scale(float s) {
		set(x * s, y * s, z * s);
	}

	public float dot(float x, float y, float z) {
		return this.x * x + this.y * y + this.z * z;
	}

	public float dot(Vector3 v) {
		return dot(v.x, v.y, v.z);
	}

	public float length() {
		return (float) Math.sqrt(dot(this));
	}

	/**
	 * A zero-length vector stays as it is.
	 */
	public void normalize() {
		float length = length();
		if (length > 0) {
			scale(1.0f / length);
		}
	}

	public static void cross(Vector3 out, Vector3 a, Vector3 b) {
		out.set(a.y * b.z - a.z * b.y, a.z * b.x - a.x * b.z, a.x * b.y - a.y * b.x);
	}

	/**
	 * out = a + b * s
	 */
	public static void scaleAdd(Vector3 out, Vector3 a, Vector3 b, float s) {
		out.set(a.x + b.x * s, a.y + b.y * s, a.z + b.z * s);
	}

	/**
	 * out = a - b
	 */
	public static void subtract(Vector3 out, Vector3 a, Vector3 b) {
		out.set(a.x - b.x, a.y - b.y, a.z - b.z);
	}

	@Override
	public String toString() {
		return "(" + x + ", " + y + ", " + z + ")";
	}
}
