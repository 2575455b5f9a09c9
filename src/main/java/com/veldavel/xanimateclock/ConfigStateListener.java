package com.veldavel.xanimateclock;

import android.view.View;

import com.veldavel.xanimateclock.adapter.RefreshListener;

/**
 * The footer loading view appears when a change reports finished and hides on every update. The
 * counter refreshes in both cases.
 */
class ConfigStateListener implements RefreshListener {

	final XWConfigActivity activity;
	
	ConfigStateListener(XWConfigActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onStateChanged(boolean finished) {
		if (finished) {
			activity.footerLoadingView.setVisibility(View.VISIBLE);
		}
		activity.updateCounter();
	}

	@Override
	public void onStateUpdated(boolean finished, int totalpage, int totalitem) {
		activity.footerLoadingView.setVisibility(View.GONE);
		activity.updateCounter();
	}

}
