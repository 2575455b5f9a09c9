package com.veldavel.xanimateclock;

import android.os.AsyncTask;
import android.widget.Toast;

import com.veldavel.xanimateclock.util.NetworkUtil;

/**
 * Sends the report screen's values to the report host. Sent, the screen says thanks and closes;
 * failed or cancelled, its send button is enabled again.
 */
class SendReportTask extends AsyncTask<String, Void, String> {

	final CrashReportActivity activity;

	SendReportTask(CrashReportActivity activity) {
		this.activity = activity;
	}

	@Override
	protected String doInBackground(String... params) {
		String url = CrashReportActivity.buildReportUrl(activity.email, activity.versionName, activity.osVersion,
				activity.deviceModel, activity.reportText, activity.errorText);
		return NetworkUtil.fetchString(url, 30);
	}

	@Override
	protected void onPostExecute(String result) {
		if (result != null) {
			Toast.makeText(activity, R.string.report_sent, Toast.LENGTH_SHORT).show();
			activity.finish();
		} else {
			Toast.makeText(activity, R.string.report_send_failed, Toast.LENGTH_SHORT).show();
			activity.okButton.setEnabled(true);
		}
	}

	@Override
	protected void onCancelled() {
		activity.okButton.setEnabled(true);
	}

}
