package com.veldavel.xanimateclock.app;

import android.widget.AbsListView;

/**
 * Online list: when scrolling stops at the last row while more pages remain, the footer's
 * loading state is shown.
 */
class ScrollListener implements AbsListView.OnScrollListener {
	final XWMainActivity activity;

	ScrollListener(XWMainActivity activity) {
		this.activity = activity;
	}

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE && activity.hasMorePages && !activity.refreshing
				&& view.getLastVisiblePosition() == view.getCount() - 1) {
			activity.showFooterLoading();
		}
	}
}
