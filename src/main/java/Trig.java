/**
 * Integer trigonometry in whole degrees. sin and cos take any int angle and return 14-bit fixed
 * point, where 16384 is 1.0.
 */
public final class Trig {

	/**
	 * sin of 0..90 degrees times 16384. The other quadrants mirror these entries.
	 */
	private static final int[] SINES = {
		0, 286, 572, 857, 1143, 1428, 1713, 1997, 2280, 2563,
		2845, 3126, 3406, 3686, 3964, 4240, 4516, 4790, 5063, 5334,
		5604, 5872, 6138, 6402, 6664, 6924, 7182, 7438, 7692, 7943,
		8192, 8438, 8682, 8923, 9162, 9397, 9630, 9860, 10087, 10311,
		10531, 10749, 10963, 11174, 11381, 11585, 11786, 11982, 12176, 12365,
		12551, 12733, 12911, 13085, 13255, 13421, 13583, 13741, 13894, 14044,
		14189, 14330, 14466, 14598, 14726, 14849, 14968, 15082, 15191, 15296,
		15396, 15491, 15582, 15668, 15749, 15826, 15897, 15964, 16026, 16083,
		16135, 16182, 16225, 16262, 16294, 16322, 16344, 16362, 16374, 16382,
		16384};

	public static final int sin(int angle) {
		angle %= 360;
		if (angle < 0) {
			angle += 360;
		}

		if (angle <= 90) {
			return SINES[angle];
		} else if (angle <= 180) {
			return SINES[180 - angle];
		} else if (angle <= 270) {
			return -SINES[angle - 180];
		}
		return -SINES[360 - angle];
	}

	public static final int cos(int angle) {
		return sin(angle % 360 + 90);
	}

	/**
	 * The bearing in whole degrees, 0..359, from (x1, y1) to (x2, y2), measured from +x toward +y.
	 * For example, (180, 532) to (180, 400) gives 270.
	 */
	public static final int angleBetween(int x1, int y1, int x2, int y2) {
		int dx = x2 - x1;
		int dy = y2 - y1;
		int ax = Math.abs(dx);
		int ay = Math.abs(dy);

		// The first angle of the quadrant whose tangent reaches ay / ax, then the nearer of it and
		// the angle before it.
		int a = 0;
		while (a < 90 && ax * SINES[a] < ay * SINES[90 - a]) {
			a++;
		}
		if (a > 0 && ay * SINES[91 - a] - ax * SINES[a - 1] < ax * SINES[a] - ay * SINES[90 - a]) {
			a--;
		}

		if (dx < 0) {
			a = 180 - a;
		}
		if (dy < 0) {
			a = 360 - a;
		}
		return a % 360;
	}

	/**
	 * The distance from (x1, y1) to the line through (x2, y2) that runs square to the bearing
	 * angle. With 90 it is the difference in y.
	 */
	public static final int distanceToLine(int x1, int y1, int x2, int y2, int angle) {
		return Math.abs((x2 - x1) * cos(angle) + (y2 - y1) * sin(angle)) >> 14;
	}
}
