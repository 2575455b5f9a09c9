package com.veldavel.xanimateclock.app;

import android.view.View;

import com.veldavel.xanimateclock.adapter.RefreshListener;

/**
 * The local grid's footer shows while more items are loading and hides once a page is in. The
 * counters refresh in both cases.
 */
class LocalAdapterListener implements RefreshListener {
	final XWMainActivity activity;

	LocalAdapterListener(XWMainActivity activity) {
		this.activity = activity;
	}

	public void onStateChanged(boolean hasMore) {
		if (hasMore) {
			activity.localFooter.setVisibility(View.VISIBLE);
		}
		activity.updateCounters();
	}

	public void onStateUpdated(boolean hasMore, int shownCount, int totalCount) {
		activity.localFooter.setVisibility(View.GONE);
		activity.updateCounters();
	}
}
