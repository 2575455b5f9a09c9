/*
 * Refreshes the config counter, then reloads the widget list from the online adapter's pager. A
 * null pager leaves the list as it is and shows no error.
 */
package com.veldavel.xanimateclock;

import com.veldavel.xanimateclock.util.ItemPager;

class RefreshAfterDownloadRunnable implements Runnable {

	final XWConfigActivity activity;
	
	RefreshAfterDownloadRunnable(XWConfigActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		this.activity.updateCounter();
		ItemPager data = this.activity.onlineAdapter.getPager();
		if (data != null) {
			this.activity.updateWidgetList(data);
		}
	}

}
