package com.veldavel.xanimateclock;

import android.view.View;

import com.veldavel.xanimateclock.adapter.RefreshListener;

/**
 * The footer loading view appears while more items are loading and hides on every update. The
 * counter refreshes in both cases.
 */
class ConfigStateListener implements RefreshListener {

	final XWConfigActivity activity;
	
	ConfigStateListener(XWConfigActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onStateChanged(boolean hasMore) {
		if (hasMore) {
			activity.footerLoadingView.setVisibility(View.VISIBLE);
		}
		activity.updateCounter();
	}

	@Override
	public void onStateUpdated(boolean hasMore, int shownCount, int totalCount) {
		activity.footerLoadingView.setVisibility(View.GONE);
		activity.updateCounter();
	}

}
