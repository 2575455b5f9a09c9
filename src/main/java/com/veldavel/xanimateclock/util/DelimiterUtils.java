package com.veldavel.xanimateclock.util;

/**
 * String helpers for command and value texts.
 */
public class DelimiterUtils {

	/**
	 * The text before the first separator, or the whole text when there is none:
	 * substringBefore("cmd=a,b", "=") gives "cmd".
	 */
	public static String substringBefore(String text, String separator) {
		if (text == null) {
			return null;
		}
		int i = text.indexOf(separator);
		return i < 0 ? text : text.substring(0, i);
	}

	/**
	 * The text after the first separator, or "" when there is none: substringAfter("cmd=a,b", "=")
	 * gives "a,b".
	 */
	public static String substringAfter(String text, String separator) {
		if (text == null) {
			return null;
		}
		int i = text.indexOf(separator);
		return i < 0 ? "" : text.substring(i + separator.length());
	}

	public static boolean isEmpty(String text) {
		return text == null || text.length() == 0;
	}
}
