/*
 * Runs when an online page load ends. It hides the header and footer progress, marks the list
 * fully loaded if the online adapter reports no more pages, and refreshes the counter.
 */
package com.veldavel.xanimateclock;

import android.view.View;

class ConfigLoadFinishedRunnable implements Runnable {

	final XWConfigActivity activity;
	
	ConfigLoadFinishedRunnable(XWConfigActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		this.activity.hideHeaderLoading();
		this.activity.footerView.findViewById(R.id.progressbar).setVisibility(View.GONE);
		boolean loadMore = this.activity.onlineAdapter.hasMorePages();
		this.activity.allLoaded = !loadMore;
		if (!loadMore) {
			this.activity.footerView.findViewById(R.id.layout).setVisibility(View.GONE);
		}
		
		this.activity.updateCounter();
	}
}
