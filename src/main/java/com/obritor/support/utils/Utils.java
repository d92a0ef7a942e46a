package com.obritor.support.utils;

/**
 * Parsing and small helpers.
 */
public class Utils {

	/** Integer part of a number text ("30.5" gives 30); 0 when it is not a number. */
	public static int valueOf(String str) {
		// The float is cut toward zero: "-2.7" gives -2, and "abc" or null gives 0.
		return (int) valueOf(str, 0f);
	}

	public static float valueOf(String str, float def) {
		try {
			// trim allows spaces around the number; a null str throws and falls back to def like
			// any bad text.
			return Float.parseFloat(str.trim());
		} catch (Exception e) {
			return def;
		}
	}

	/**
	 * Shared by every caller, so two different callers within ms also count as quick.
	 */
	static long lastTime;

	/** True when the previous call came less than ms milliseconds ago (press back twice). */
	public static boolean isQuck(long ms) {
		long now = System.currentTimeMillis();
		// lastTime starts at 0, so the first call is not quick for any ms smaller than the current
		// epoch time.
		boolean quick = now - lastTime < ms;
		lastTime = now;
		return quick;
	}

	public static String replace(String src, String target, String repl) {
		if (src == null || target == null)
			return src;
		return src.replace(target, repl == null ? "" : repl);
	}

	public static String conn_arr(String[] arr, String sep) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; arr != null && i < arr.length; i++) {
			if (i > 0)
				sb.append(sep);
			sb.append(arr[i]);
		}
		return sb.toString();
	}

	/** The element of bounds nearest to value. */
	public static int getProximal(int[] bounds, int value) {
		// bounds must not be empty; on a tie the earlier element wins.
		int best = bounds[0];
		for (int b : bounds)
			if (Math.abs(b - value) < Math.abs(best - value))
				best = b;
		return best;
	}

	/** Map zoom level at which a circle of the given radius (metres) fits a phone screen: 500 m gives 16. */
	public static float getZoom(int radius) {
		// Each doubling of the radius lowers the zoom by 1: 1000 m gives 15 and 250 m gives 17.
		// Radii under 1 count as 1.
		return (float) (16 - Math.log(Math.max(radius, 1) / 500.0) / Math.log(2));
	}
}
