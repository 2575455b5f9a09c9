/*
 * Runnable that ends a refresh on the main activity: it clears the refreshing flag, applies the
 * adapter's download result or shows an error toast when there is none, then hides the header
 * spinner and updates the counters.
 */
package com.veldavel.xanimateclock.app;

import android.widget.Toast;

import com.veldavel.xanimateclock.R;
import com.veldavel.xanimateclock.util.DownloadResult;

class DownloadResultRunnable implements Runnable {

	final XWMainActivity activity;

	DownloadResultRunnable(XWMainActivity activity) {
		this.activity = activity;
	}

	public void run() {
		activity.refreshing = false;
		DownloadResult result = activity.onlineAdapter.getResult();
		if (result != null) {
			activity.applyWidgetList(result); 
		} else {
			Toast.makeText(activity.getApplicationContext(), activity.getResources().getString(R.string.download_error), Toast.LENGTH_SHORT).show();
		}
		activity.hideHeaderLoading();
		activity.updateCounters();
	}
}
