package com.veldavel.xanimateclock;

/**
 * After AppList.reload, lists the local widgets again.
 */
class AppListCallback implements Runnable {
	final XWConfigActivity activity;

	AppListCallback(XWConfigActivity activity) {
		this.activity = activity;
	}

	public void run() {
		activity.loadWidgetList();
	}
}
