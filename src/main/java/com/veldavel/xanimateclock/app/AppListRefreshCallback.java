package com.veldavel.xanimateclock.app;

/**
 * After AppList.reload, lists the local widgets again.
 */
class AppListRefreshCallback implements Runnable {
	final XWMainActivity activity;

	AppListRefreshCallback(XWMainActivity activity) {
		this.activity = activity;
	}

	public void run() {
		activity.reloadLocal();
	}
}
