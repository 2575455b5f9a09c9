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
		View pb = activity.footerView.findViewById(R.id.progressbar);
		pb.setVisibility(View.GONE);
		// The next page is shown; on the last page, hasMorePages becomes false and the footer
		// layout is hidden, otherwise it stays visible.
		boolean isLastPage = !activity.onlineAdapter.hasMorePages();
		activity.hasMorePages = !isLastPage;
		if (isLastPage) {
			View v = activity.footerView.findViewById(R.id.layout);
			v.setVisibility(View.GONE);
		}
		activity.updateCounters();
	}
}
