package valrarix._engine30;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FoundationTest {

	@Test
	public void parsesPreferenceColorStrings() {
		FloatColor color = new FloatColor();
		color.parse("0.33 0.33 0.7 1", 0, 1);
		assertEquals(new FloatColor(0.33f, 0.33f, 0.7f, 1), color);

		// three parts leave alpha; scale and offset apply to each
		color.parse("0.5 1 0", -1, 2);
		assertEquals(new FloatColor(0, 1, -1, 1), color);

		// what toSpacedString writes, parse reads back
		FloatColor copy = new FloatColor(0, 0, 0, 0);
		copy.parse(color.toSpacedString(), 0, 1);
		assertEquals(color, copy);

		// an unparsable part resets to opaque white; too few parts change nothing
		color.parse("0.2  0.3 0.4", 0, 1);
		assertEquals(new FloatColor(), color);
		color.set(0.1f, 0.2f, 0.3f, 0.4f);
		color.parse("0.9 0.9", 0, 1);
		assertEquals(new FloatColor(0.1f, 0.2f, 0.3f, 0.4f), color);
	}

	@Test
	public void convertsFloatsToHalfFloats() {
		assertEquals(0x3C00, Utility.floatToHalf(1.0f) & 0xFFFF);
		assertEquals(0xC000, Utility.floatToHalf(-2.0f) & 0xFFFF);
		assertEquals(0x2E66, Utility.floatToHalf(0.1f) & 0xFFFF);
		assertEquals(0x7BFF, Utility.floatToHalf(65504f) & 0xFFFF);
		assertEquals(0x7C00, Utility.floatToHalf(1e6f) & 0xFFFF);
		assertEquals(0x0001, Utility.floatToHalf((float) Math.pow(2, -24)) & 0xFFFF);
		assertEquals(0x0000, Utility.floatToHalf(1e-10f) & 0xFFFF);
	}

	@Test
	public void unprojectsScreenPointsAtADistance() {
		Vector3 out = new Vector3();
		Utility.unproject(out, 90, 200, 100, 100, 50, 10);
		assertEquals(0, out.x, 1e-4f);
		assertEquals(10, out.y, 1e-4f);
		assertEquals(0, out.z, 1e-4f);

		// top-right corner: tan(45) = 1, so 10 up and 20 across for an aspect of 2
		Utility.unproject(out, 90, 200, 100, 200, 0, 10);
		assertEquals(20, out.x, 1e-4f);
		assertEquals(10, out.z, 1e-4f);
	}

	@Test
	public void crossProductMayWriteIntoAnOperand() {
		Vector3 a = new Vector3(1, 0, 0);
		Vector3.cross(a, a, new Vector3(0, 1, 0));
		assertEquals(0, a.x, 0);
		assertEquals(0, a.y, 0);
		assertEquals(1, a.z, 0);
	}
}
