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

	public void onStateChanged(boolean finished) {
		if (finished) {
			activity.localFooter.setVisibility(View.VISIBLE);
		}
		activity.updateCounters();
	}

	public void onStateUpdated(boolean finished, int totalpage, int totalitem) {
		activity.localFooter.setVisibility(View.GONE);
		activity.updateCounters();
	}
}
