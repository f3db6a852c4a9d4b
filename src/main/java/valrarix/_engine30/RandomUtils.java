package valrarix._engine30;

import java.util.Random;

/**
 * Random numbers from one shared generator.
 */
public final class RandomUtils {
	private static final Random random = new Random();

	public static float randomFloat(float min, float max) {
		return min + random.nextFloat() * (max - min);
	}

	/**
	 * A whole number from min up to, but not including, maxExclusive.
	 */
	public static int randomInt(int min, int maxExclusive) {
		return min + random.nextInt(maxExclusive - min);
	}

	public static boolean randomBoolean() {
		return random.nextBoolean();
	}
}
