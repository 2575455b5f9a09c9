package com.veldavel.xanimateclock.app;

import com.veldavel.xanimateclock.util.ItemPager;

/**
 * Runs after a failed online load, as the config screen's RefreshAfterDownloadRunnable does:
 * refreshes the counters, then shows whatever list the adapter still holds.
 */
class LoadErrorRunnable implements Runnable {
	final XWMainActivity activity;

	LoadErrorRunnable(XWMainActivity activity) {
		this.activity = activity;
	}

	public void run() {
		activity.updateCounters();
		ItemPager result = activity.onlineAdapter.getPager();
		if (result != null) {
			activity.applyWidgetList(result);
		}
	}
}
