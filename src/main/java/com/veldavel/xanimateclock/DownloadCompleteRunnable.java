/*
 * Finishes an online download. It clears the refreshing flag and pushes the adapter's pager into
 * the widget list, or shows a short download-error toast when the pager is null. The header
 * loading view is hidden in both cases.
 */
package com.veldavel.xanimateclock;

import android.widget.Toast;

import com.veldavel.xanimateclock.util.ItemPager;

class DownloadCompleteRunnable implements Runnable {

	final XWConfigActivity activity;
	
	DownloadCompleteRunnable(XWConfigActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		this.activity.refreshing = false;
		ItemPager data = this.activity.onlineAdapter.getPager();
		if (data != null) {
			this.activity.updateWidgetList(data);
		}
		else
			Toast.makeText(this.activity.getApplicationContext(), this.activity.getResources().getString(R.string.download_error), Toast.LENGTH_SHORT).show();
		this.activity.hideHeaderLoading();
	}

}
