/*
 * Holds an RGBA color as four public floats, normally 0 to 1, and converts it to and from packed
 * Android ARGB ints, space-separated text and Vector3. All arithmetic changes this instance in
 * place, and lerp writes into a destination the caller supplies.
 */
package valrarix._engine30;

import android.annotation.SuppressLint;
import android.graphics.Color;

import java.io.Serializable;
import java.util.Locale;

@SuppressLint("FloatMath")
public class FloatColor implements Serializable {
	public float red;
	public float green;
	public float blue;
	public float alpha;

	/**
	 * Create an opaque white color
	 */
	public FloatColor() {
		red = green = blue = alpha = 1.0f;
	}

	/**
	 * Create a color with the given components
	 */
	public FloatColor(float r, float g, float b, float a) {
		red = r;
		green = g;
		blue = b;
		alpha = a;
	}

	public void add(float v) {
		red += v;
		green += v;
		blue += v;
		alpha += v;
	}

	/**
	 * Each component is scaled to 0..255 and truncated, not rounded, so 0.5 becomes 127. Values
	 * outside 0..1 reach Color.argb unclamped.
	 */
	public static int toArgb(float r, float g, float b, float a) {
		return Color.argb((int) (a * 255), (int) (r * 255), (int) (g * 255),
				(int) (b * 255));
	}

	public static void lerp(FloatColor destination, FloatColor a, FloatColor b,
			float p) {
		// With a.red 0.2, b.red 0.6 and p 0.25, red becomes 0.2*0.75+0.6*0.25 = 0.3. All four
		// values are computed before set runs, so destination may be a or b itself.
		float inverse = 1.0f - p;
		destination.set(a.red * inverse + b.red * p, a.green * inverse + b.green * p,
				a.blue * inverse + b.blue * p, a.alpha * inverse + b.alpha
						* p);
	}

	/**
	 * Set the components of this color
	 */
	public void set(float r, float g, float b, float a) {
		red = r;
		green = g;
		blue = b;
		alpha = a;
	}

	/**
	 * Set from an Android-style argb color value
	 */
	public void setArgb(int color) {
		// Each 0..255 channel becomes a fraction, so 0x80 gives 128/255, about 0.502.
		red = Color.red(color) / 255.0f;
		green = Color.green(color) / 255.0f;
		blue = Color.blue(color) / 255.0f;
		alpha = Color.alpha(color) / 255.0f;
	}

	public void setFromVector(Vector3 color, float alpha) {
		red = color.x;
		green = color.y;
		blue = color.z;
		this.alpha = alpha;
	}

	public void copyFrom(FloatColor color) {
		red = color.red;
		green = color.green;
		blue = color.blue;
		alpha = color.alpha;
	}

	/**
	 * Fewer than three parts leave the color untouched, and three parts leave alpha alone. Each
	 * value becomes value*scale+offset, so "0.5 1 0" with scale 2 and offset -1 gives 0, 1, -1.
	 * Any unparsable part, including the empty token from a double space, resets all four
	 * components to opaque white.
	 */
	public void parse(String str, float offset, float scale) {
		String[] parts = str.split(" ");

    try {
	    if ( parts.length >= 3 ) {
		    red = Float.parseFloat(parts[0]) * scale + offset;
		    green = Float.parseFloat(parts[1]) * scale + offset;
		    blue = Float.parseFloat(parts[2]) * scale + offset;
	    }
	    if ( parts.length >= 4 ) {
		    alpha = Float.parseFloat(parts[3]) * scale + offset;
	    }
    }
    catch ( Exception e ) {
	    red = blue = green = alpha = 1.0f;
	    e.printStackTrace();
    }
  }

	public int toArgb() {
		return toArgb(red, green, blue, alpha);
	}

	public void divide(float v) {
		// A v of 0 multiplies every component by Infinity.
		multiply(1.0f / v);
	}

	public boolean equalsValues(float r, float g, float b, float a) {
		return red == r && green == g && blue == b && alpha == a;
	}

	public void multiply(float mult) {
		multiply(mult, mult, mult, mult);
	}

	public void multiply(float r, float g, float b, float a) {
		red *= r;
		green *= g;
		blue *= b;
		alpha *= a;
	}

	public String toSpacedString() {
		// parse reads this form back when given scale 1 and offset 0.
		return red + " " + green + " " + blue + " " + alpha;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 17;
		result = prime * result + Float.floatToIntBits(red);
		result = prime * result + Float.floatToIntBits(green);
		result = prime * result + Float.floatToIntBits(blue);
		result = prime * result + Float.floatToIntBits(alpha);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof FloatColor))
			return false;
		FloatColor other = (FloatColor) obj;
		return equalsValues(other.red, other.green, other.blue, other.alpha);
	}

	@Override
	public String toString() {
		// Locale.ENGLISH keeps the decimal point a period on every device locale.
		return String.format(Locale.ENGLISH, "(%f, %f, %f, %f)", red, green, blue, alpha);
	}
}
