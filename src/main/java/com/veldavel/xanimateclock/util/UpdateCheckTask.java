package com.veldavel.xanimateclock.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Toast;

import com.veldavel.xanimateclock.R;
import com.veldavel.xanimateclock.XWLib;

import org.json.JSONObject;

/**
 * Checks the update host for a newer version; run quietly by the main screens on start and told
 * (manual) by the menu's Check update. The answer (update_app.txt) is JSON:
 * {"versionCode": 2, "versionName": "1.1", "description": "What is new"}.
 * A higher versionCode than the installed one shows a dialog with the update's text whose button
 * opens the app's market page. Only a manual check reports "newest" or a failure.
 */
public class UpdateCheckTask extends AsyncTask<Void, Void, JSONObject> {

	final Activity activity;
	final boolean manual;

	public UpdateCheckTask(Activity activity, boolean manual) {
		this.activity = activity;
		this.manual = manual;
	}

	@Override
	protected JSONObject doInBackground(Void... params) {
		return UpdateChecker.fetchUpdateInfo();
	}

	@Override
	protected void onPostExecute(JSONObject info) {
		if (activity.isFinishing()) {
			return;
		}
		if (info == null) {
			if (manual) {
				Toast.makeText(activity, R.string.update_check_failed, Toast.LENGTH_SHORT).show();
			}
		} else if (UpdateChecker.isUpdateAvailable(activity, info)) {
			new AlertDialog.Builder(activity)
					.setTitle(activity.getString(R.string.update_title, info.optString("versionName")))
					.setMessage(info.optString("description"))
					.setPositiveButton(R.string.update_now, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							XWLib.openMarketPage(activity, activity.getPackageName());
						}
					})
					.setNegativeButton(R.string.Cancel, null)
					.show();
		} else if (manual) {
			Toast.makeText(activity, R.string.update_newest, Toast.LENGTH_SHORT).show();
		}
	}
}
