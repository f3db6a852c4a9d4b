/*
 * Treats FloatColor as a quaternion: multiply, rotateVector and conjugate read red, green and blue
 * as x, y, z and alpha as w, while slerp reads the four fields in the order red, green, blue,
 * alpha into its own w, x, y, z. It provides length, normalisation, conjugation, the Hamilton
 * product, rotation of a 3-vector, conversion from a 3x3 basis, and interpolation.
 * transformVector4 goes through one static scratch vector, so calls to it must not overlap across
 * threads.
 */
package valrarix._engine30;

import android.util.FloatMath;

public class QuatMath {
	
	private static final Vector3 scratch = new Vector3();

	/**
	 * Euclidean norm over all four components; a unit quaternion gives 1.
	 */
	public static float length(FloatColor quaternion)
	{
		float resultSqr = quaternion.alpha * quaternion.alpha
				+ quaternion.red * quaternion.red
				+ quaternion.green * quaternion.green
				+ quaternion.blue * quaternion.blue;
		
		return FloatMath.sqrt(resultSqr);
	}
	
	
	/**
	 * Applies the rotation matrix of a unit quaternion. All three results are computed before any
	 * is stored, so result may be the same object as vector, as transformVector4 relies on.
	 * Identity (0, 0, 0, 1) makes every product zero and leaves the vector unchanged.
	 */
	public static void rotateVector(Vector3 result, FloatColor quaternion, Vector3 vector)
	{
		float x2 = quaternion.red + quaternion.red;
		float y2 = quaternion.green + quaternion.green;
		float z2 = quaternion.blue + quaternion.blue;
		float wx2 = quaternion.alpha * x2;
		float wy2 = quaternion.alpha * y2;
		float wz2 = quaternion.alpha * z2;
		float xx2 = quaternion.red * x2;
		float xy2 = quaternion.red * y2;
		float xz2 = quaternion.red * z2;
		float yy2 = quaternion.green * y2;
		float yz2 = quaternion.green * z2;
		float zz2 = quaternion.blue * z2;
		
		float resultX =	vector.x * (1.0f - yy2 - zz2) + vector.y * (xy2 - wz2) + vector.z * (xz2 + wy2);
		float resultY =	vector.x * (xy2 + wz2) + vector.y * (1.0f - xx2 - zz2) + vector.z * (yz2 - wx2);
		float resultZ = vector.x * (xz2 - wy2) + vector.y * (yz2 + wx2) + vector.z * (1.0f - xx2 - yy2);

		result.x = resultX;
		result.y = resultY;
		result.z = resultZ;
	}
	
	
	/**
	 * Builds the quaternion from a rotation basis given as rows. When 1 + trace is clearly
	 * positive, s equals 4w: the identity basis gives tr 4, s 4, w 1 and x, y, z 0. Otherwise the
	 * branch for the largest diagonal entry keeps s away from zero before dividing.
	 */
	public static void basisToQuat(FloatColor q, Vector3 row0, Vector3 row1, Vector3 row2)
	{
		float m00 = row0.x;
		float m01 = row0.y;
		float m02 = row0.z;
		float m10 = row1.x;
		float m11 = row1.y;
		float m12 = row1.z;
		float m20 = row2.x;
		float m21 = row2.y;
		float m22 = row2.z;
		
		float tr = m00 + 1.0f + m11 + m22;
		if (tr > 0.00001f)
		{
			float s = FloatMath.sqrt(tr) * 2.0f;
			q.red = (m12 - m21) / s;
			q.green = (m20 - m02) / s;
			q.blue = (m01 - m10) / s;
			q.alpha = s * 0.25f;
		}
		else if (m00 > m11 && m00 > m22)
		{
			float s = FloatMath.sqrt(1.0f + m00 - m11 - m22) * 2.0f;
			q.red = s * 0.25f;
			q.green = (m01 + m10) / s;
			q.blue = (m20 + m02) / s;
			q.alpha = (m12 - m21) / s;
		}
		else if (m11 > m22)
		{
			float s = FloatMath.sqrt(1.0f + m11 - m00 - m22) * 2.0f;
			q.red = (m01 + m10) / s;
			q.green = s * 0.25f;
			q.blue = (m12 + m21) / s;
			q.alpha = (m20 - m02) / s;
		}
		else
		{
			float s = FloatMath.sqrt(1.0f + m22 - m00 - m11) * 2.0f;
			q.red = (m20 + m02) / s;
			q.green = (m12 + m21) / s;
			q.blue = s * 0.25f;
			q.alpha = (m01 - m10) / s;
		}
	}
	
	
	/**
	 * For a unit quaternion this is its inverse.
	 */
	public static void conjugate(FloatColor result, FloatColor quaternion)
	{
		result.set(-quaternion.red, -quaternion.green, -quaternion.blue, quaternion.alpha);
	}

	
	/**
	 * Hamilton product A times B, read into locals first so result may alias either input.
	 * Example: A = i (x 1), B = j (y 1) gives z_result = x_A * y_B = 1, that is k.
	 */
	public static void multiply(FloatColor result, FloatColor quaternionA, FloatColor quaternionB)
	{
		float w_A = quaternionA.alpha;
		float x_A = quaternionA.red;
		float y_A = quaternionA.green;
		float z_A = quaternionA.blue;
		
		float w_B = quaternionB.alpha;
		float x_B = quaternionB.red;
		float y_B = quaternionB.green;
		float z_B = quaternionB.blue;
		
		float w_result = w_A * w_B - x_A * x_B - y_A * y_B - z_A * z_B;
		float x_result = w_A * x_B + x_A * w_B + y_A * z_B - z_A * y_B;
		float y_result = w_A * y_B - x_A * z_B + y_A * w_B + z_A * x_B;
		float z_result = w_A * z_B + x_A * y_B - y_A * x_B + z_A * w_B;
		
		result.set(x_result, y_result, z_result, w_result);
	}
	
	
	/**
	 * The four-component dot product is cos of half the angle between the inputs; a negative value
	 * flips the end quaternion so the shorter arc is used. Weights are sin((1 - t)θ)/sin θ and
	 * sin(tθ)/sin θ, so t = 0 gives k0 1 and k1 0, returning the start.
	 */
	public static void slerp(FloatColor result, FloatColor startQuaternion, FloatColor endQuaternion, float t)
	{
		float w_start = startQuaternion.red;
		float x_start = startQuaternion.green;
		float y_start = startQuaternion.blue;
		float z_start = startQuaternion.alpha;
		
		float w_end = endQuaternion.red;
		float x_end = endQuaternion.green;
		float y_end = endQuaternion.blue;
		float z_end = endQuaternion.alpha;
		
		// Calculate angle btw the two quaternions
		float cosHalfTheta = w_start * w_end + x_start * x_end + y_start * y_end + z_start * z_end;
		float k0, k1;
		
		if (cosHalfTheta >= 0.0f)
		{
			w_end = endQuaternion.red;
			x_end = endQuaternion.green;
			y_end = endQuaternion.blue;
			z_end = endQuaternion.alpha;
		}
		else
		{
			// Reverse 1 quaternion to prevent 'longer' arc
			cosHalfTheta = -cosHalfTheta;
			w_end = -endQuaternion.red;
			x_end = -endQuaternion.green;
			y_end = -endQuaternion.blue;
			z_end = -endQuaternion.alpha;
		}
		
		if (1.0f + cosHalfTheta > Float.MIN_VALUE)
		{
			// Once cos reaches 1, within Float.MIN_VALUE, sin θ would be zero, so plain linear
			// weights are used instead.
			if (1.0f - cosHalfTheta > Float.MIN_VALUE)
			{
				// Standard case (normal, non-tangent)
				double halfTheta = Math.acos(cosHalfTheta);
				double sinHalfTheta = Math.sin(halfTheta);
				
				k0 = (float) (Math.sin((1 - t) * halfTheta) / sinHalfTheta);
				k1 = (float) (Math.sin(halfTheta * t) / sinHalfTheta);
			}
			else
			{
				// Nearly identical rotations: use linear interpolation
				k0 = 1.0f - t;
				k1 = t;
			}
			
			result.red = w_start * k0 + w_end * k1;
			result.green = x_start * k0 + x_end * k1;
			result.blue = y_start * k0 + y_end * k1;
			result.alpha = z_start * k0 + z_end * k1;
		}
		else
		{
			// Degenerate case: sine-weighted blend
			k0 = (float) Math.sin((1 - t) * Math.PI * 0.5f);
			k1 = (float) Math.sin(t * Math.PI * 0.5f);
			
			result.red = w_start * k0 + w_end * k1;
			result.green = x_start * k0 + x_end * k1;
			result.blue = y_start * k0 + y_end * k1;
			result.alpha = z_start;
		}
	}

	
	/**
	 * A zero-length input divides 0 by 0 and leaves every component NaN.
	 */
	public static void normalize(FloatColor quaternion)
	{
		// Divide by length
		float length = length(quaternion);
		
		quaternion.red   /= length;
		quaternion.green /= length;
		quaternion.blue  /= length;
		quaternion.alpha /= length;
	}
	
	
	/**
	 * Rotates only the first three components and copies alpha through unchanged as the fourth.
	 */
	public static void transformVector4(FloatColor transformedVector, FloatColor rotation, FloatColor startVector)
	{
		scratch.set(startVector.red, startVector.green, startVector.blue);
		rotateVector(scratch, rotation, scratch);
		transformedVector.setFromVector(scratch, startVector.alpha);
	}
	
	
}
