package com.veldavel.xanimateclock.core;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.veldavel.xanimateclock.XWLib;

/**
 * Starts what a widget's "!open=target" names, from the application context.
 */
public class Launcher {

	/**
	 * target is an Intent, or a text: an address with a scheme ("http://...", "tel:..."), a
	 * "package/class" activity, or a package whose launcher activity is opened. flags (an
	 * Integer, or null) are added to the intent's. Returns false when nothing could be started.
	 */
	public static boolean launch(Object target, Object flags) {
		Context context = XWLib.getInstance();
		Intent intent = null;
		if (target instanceof Intent) {
			intent = (Intent) target;
		} else if (target != null) {
			String s = target.toString().trim();
			if (s.indexOf(':') > 0) {
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse(s));
			} else if (s.indexOf('/') > 0) {
				intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				intent.setComponent(ComponentName.unflattenFromString(s));
			} else if (s.length() > 0) {
				intent = context.getPackageManager().getLaunchIntentForPackage(s);
			}
		}
		if (intent == null) {
			Log.w("Launcher", "nothing to open for " + target);
			return false;
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (flags instanceof Integer) {
			intent.addFlags(((Integer) flags).intValue());
		}
		try {
			context.startActivity(intent);
			return true;
		} catch (ActivityNotFoundException e) {
			Log.w("Launcher", "can't open " + target + ": " + e);
			return false;
		}
	}
}
