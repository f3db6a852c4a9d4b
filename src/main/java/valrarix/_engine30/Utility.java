package valrarix._engine30;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;
import android.view.Display;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;
import java.util.TimeZone;

public final class Utility
{
	private static float frameRateTime = 0;
	private static int frameRateFrames = 0;

	public static float clamp(float value, float min, float max)
	{
		return Math.max(min, Math.min(value, max));
	}

	/**
	 * A direct buffer in the platform's byte order, as OpenGL reads it.
	 */
	public static ByteBuffer allocateByteBuffer(int bytes)
	{
		return ByteBuffer.allocateDirect(bytes).order(ByteOrder.nativeOrder());
	}

	public static IntBuffer newIntBuffer(int count)
	{
		return allocateByteBuffer(count * 4).asIntBuffer();
	}

	public static ShortBuffer newShortBuffer(int count)
	{
		return allocateByteBuffer(count * 2).asShortBuffer();
	}

	public static FloatBuffer newFloatBuffer(int count)
	{
		return allocateByteBuffer(count * 4).asFloatBuffer();
	}

	public static void copyToBuffer(float[] source, int offset, FloatBuffer dest, int count)
	{
		dest.position(0);
		dest.put(source, offset, count);
		dest.position(0);
	}

	/**
	 * The IEEE 754 half-precision bits of a float, rounded to nearest; too large gives infinity,
	 * too small for a subnormal gives zero.
	 */
	public static short floatToHalf(float value)
	{
		int bits = Float.floatToIntBits(value);
		int sign = (bits >>> 16) & 0x8000;
		int exponent = ((bits >>> 23) & 0xFF) - 127 + 15;
		int mantissa = bits & 0x7FFFFF;
		if (((bits >>> 23) & 0xFF) == 0xFF)
		{
			return (short) (sign | 0x7C00 | (mantissa != 0 ? 0x200 : 0));
		}
		if (exponent >= 31)
		{
			return (short) (sign | 0x7C00);
		}
		if (exponent <= 0)
		{
			if (exponent < -10)
			{
				return (short) sign;
			}
			mantissa |= 0x800000;
			int shift = 14 - exponent;
			int half = mantissa >> shift;
			if (((mantissa >> (shift - 1)) & 1) != 0)
			{
				half++;
			}
			return (short) (sign | half);
		}
		int half = sign | (exponent << 10) | (mantissa >> 13);
		if ((mantissa & 0x1000) != 0)
		{
			half++; // a carry into the exponent is still the right rounding
		}
		return (short) half;
	}

	/**
	 * Counts frames and logs the frame rate every five seconds.
	 */
	public static void logFrameRate(String tag, float dT)
	{
		frameRateTime += dT;
		frameRateFrames++;
		if (frameRateTime >= 5)
		{
			Log.i(tag, "fps: " + (frameRateFrames / frameRateTime));
			frameRateTime = 0;
			frameRateFrames = 0;
		}
	}

	/**
	 * The device's last known {longitude, latitude}. With none, or without permission, the
	 * longitude of the default time zone's offset on the equator.
	 */
	public static double[] getLocation(Context context)
	{
		try
		{
			LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			for (String provider : manager.getProviders(true))
			{
				Location location = manager.getLastKnownLocation(provider);
				if (location != null)
				{
					return new double[] { location.getLongitude(), location.getLatitude() };
				}
			}
		}
		catch (SecurityException e)
		{
			Log2.error("No permission for the location: " + e);
		}
		double offsetHours = TimeZone.getDefault().getRawOffset() / 3600000.0;
		return new double[] { offsetHours * 15, 0 };
	}

	public static int getRotation(Display display)
	{
		return display.getRotation();
	}

	/**
	 * The point under screen pixel (x, y) at the given distance ahead of a camera with a vertical
	 * field of view of fovDeg: x to the right, y ahead (the distance), z up.
	 */
	public static void unproject(Vector3 out, float fovDeg, int width, int height, float x, float y, float distance)
	{
		float halfHeight = distance * (float) Math.tan(Math.toRadians(fovDeg * 0.5f));
		float halfWidth = halfHeight * width / height;
		out.set((2 * x / width - 1) * halfWidth, distance, (1 - 2 * y / height) * halfHeight);
	}
}
