package com.veldavel.xanimateclock;

import android.widget.AbsListView;

/**
 * The config screen's online list scroll listener: when scrolling stops at the last row while
 * not everything is loaded, the footer's loading state is shown.
 */
class WidgetManager implements AbsListView.OnScrollListener {
	final XWConfigActivity activity;

	WidgetManager(XWConfigActivity activity) {
		this.activity = activity;
	}

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE && !activity.allLoaded && !activity.refreshing
				&& view.getLastVisiblePosition() == view.getCount() - 1) {
			activity.showFooterLoading();
		}
	}
}
