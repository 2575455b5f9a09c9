/*
 * Fetches a JSON update descriptor over the network and compares its versionCode with the
 * installed package's. fetchUpdateInfo picks a locale-specific address, logs any I/O or JSON
 * failure and returns null when one occurs. isUpdateAvailable then needs that object and an
 * available network.
 */
package com.veldavel.xanimateclock.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.veldavel.xanimateclock.XWLib;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检查更新
 */
public class UpdateChecker {

	public static JSONObject fetchUpdateInfo() {
		JSONObject ret = null;
		try {	String url = "http://updates.example/update/update_app.txt?t=0";
				if (XWLib.isChineseLocale()) url = "http://updates.example/update/update_app_cn.txt?t=0";
				// The millisecond timestamp is appended directly after "t=0", so each request URL
				// differs.
				// The 30 is passed through unchanged to fetchString.
				String info = NetworkUtil.fetchString(url + System.currentTimeMillis(), 30);
				// A null reply becomes an IOException so it is logged by the same handler and the
				// method yields null.
				if (info == null) throw new IOException("no answer from " + url);
				ret = new JSONObject(info);
		} catch (IOException e) {
			Log.e("UpdateUtil",e.getLocalizedMessage(),e);
		} catch (JSONException e) {
			Log.e("UpdateUtil",e.getLocalizedMessage(),e);
		}
		return ret;
	}

	public static boolean isUpdateAvailable(Context context,JSONObject updateInfo) {
		boolean has = false;
		if (updateInfo != null && NetworkUtil.isNetworkAvailable(context)) {
			// A missing versionCode reads as 0, which no positive installed version code is below,
			// so the answer is false.
			int appVC = updateInfo.optInt("versionCode", 0);
			PackageManager pm = context.getPackageManager();
			try {
				PackageInfo packageInfo = pm.getPackageInfo(
						context.getPackageName(), 0);
				// Only a strictly higher remote code counts; equal codes mean no update.
				if (packageInfo.versionCode < appVC) has = true;
			} catch (PackageManager.NameNotFoundException e) {
				Log.e("UpdateUtil",e.getLocalizedMessage(),e);		
			}
		}

		return has;
	}
}
