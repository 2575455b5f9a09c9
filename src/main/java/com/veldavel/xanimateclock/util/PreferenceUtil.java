/*
 * Every read and write first picks the file through prefs(). Each put writes with commit, which is
 * synchronous, so a caller on the main thread waits for the disk. Each typed getter catches
 * ClassCastException, so a key stored under another type reads as the caller's default instead of
 * throwing.
 */
package com.veldavel.xanimateclock.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads and writes settings. The forms without a prefs name use the default shared preferences;
 * a prefs name such as "widget<id>" selects that file. Writes are committed at once.
 */
public class PreferenceUtil {

	private static SharedPreferences prefs(String prefs, Context context) {
		// Both null and "" select the default preferences file.
		return (prefs == null || "".equals(prefs)) ? PreferenceManager.getDefaultSharedPreferences(context)
				: context.getSharedPreferences(prefs, Context.MODE_PRIVATE);
	}

	public static void putInt(Context context, String key, int value) {
		putInt(null, context, key, value);
	}

	public static void putBoolean(Context context, String key, boolean value) {
		putBoolean(null, context, key, value);
	}

	public static void putString(Context context, String key, String value) {
		putString(null, context, key, value);
	}

	public static void putInt(String prefs, Context context, String key, int value) {
		// commit writes the change before returning, unlike apply.
		prefs(prefs, context).edit().putInt(key, value).commit();
	}

	public static void putBoolean(String prefs, Context context, String key, boolean value) {
		prefs(prefs, context).edit().putBoolean(key, value).commit();
	}

	public static void putString(String prefs, Context context, String key, String value) {
		prefs(prefs, context).edit().putString(key, value).commit();
	}

	public static int getInt(String prefs, Context context, String key, int defValue) {
		try {
			return prefs(prefs, context).getInt(key, defValue);
		} catch (ClassCastException e) {
			return defValue;
		}
	}

	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return getBooleanPrefFromFile(null, context, key, defValue);
	}

	public static String getString(Context context, String key, String defValue) {
		return getStringPrefFromFile(null, context, key, defValue);
	}

	public static boolean getBooleanPrefFromFile(String prefs, Context context, String key, boolean defValue) {
		try {
			return prefs(prefs, context).getBoolean(key, defValue);
		} catch (ClassCastException e) {
			return defValue;
		}
	}

	public static String getStringPrefFromFile(String prefs, Context context, String key, String defValue) {
		try {
			return prefs(prefs, context).getString(key, defValue);
		} catch (ClassCastException e) {
			return defValue;
		}
	}

	public static void removePrefFromFile(String prefs, Context context, String key) {
		// After removal, later reads return the default.
		prefs(prefs, context).edit().remove(key).commit();
	}
}
