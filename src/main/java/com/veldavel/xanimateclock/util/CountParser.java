package com.veldavel.xanimateclock.util;

import com.veldavel.xanimateclock.XWLib;

/**
 * Number parsing for counts and readings, size conversion, and a per-thread stopwatch for timing
 * logs.
 */
public class CountParser {

	private static final ThreadLocal startTime = new ThreadLocal();

	public static void start() {
		startTime.set(Long.valueOf(System.currentTimeMillis()));
	}

	/**
	 * Milliseconds since start() on this thread.
	 */
	public static long elapsed() {
		Long t = (Long) startTime.get();
		return t == null ? 0 : System.currentTimeMillis() - t.longValue();
	}

	/**
	 * The whole number in the text, surrounding spaces allowed; null or no number gives 0.
	 */
	public static int toInt(String text) {
		if (text == null) {
			return 0;
		}
		try {
			return Integer.parseInt(text.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * A count as the catalogue writes it, with separators: "1,234" gives 1234.
	 */
	public static int parseCount(String text) {
		return text == null ? 0 : toInt(text.replaceAll("[^0-9]", ""));
	}

	/**
	 * A size in dp, as the launcher reports a widget's bounds, in pixels of this screen.
	 */
	public static int toBoundSize(int dp) {
		return Math.round(dp * XWLib.getInstance().getResources().getDisplayMetrics().density);
	}
}
