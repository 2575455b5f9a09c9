/*
 * Runnable run after a page load: it hides both loading indicators, copies the adapter's last-page
 * state into hasMorePages, hides the footer layout only while more pages remain, then refreshes
 * the counters.
 */
package com.veldavel.xanimateclock.app;

import android.view.View;

import com.veldavel.xanimateclock.R;

class LoadCompleteRunnable implements Runnable {

	final XWMainActivity activity;

	LoadCompleteRunnable(XWMainActivity activity) {
		this.activity = activity;
	}

	public void run() {
		activity.hideHeaderLoading();
		activity.footerView.findViewById(R.id.progressbar).setVisibility(View.GONE);
		boolean isLastPage = activity.onlineAdapter.isLastPage();
		activity.hasMorePages = !isLastPage;
		if (!isLastPage) {
			activity.footerView.findViewById(R.id.layout).setVisibility(View.GONE);
		}
		activity.updateCounters();
	}
}
