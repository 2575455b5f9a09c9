package com.veldavel.xanimateclock.app;

import android.view.View;
import android.widget.TextView;

import com.veldavel.xanimateclock.R;

/**
 * Runs when the local list has been read: refreshes the counters and, with no widgets, replaces
 * the empty view's spinner with the empty message.
 */
class LocalLoadListener implements Runnable {
	final XWMainActivity activity;

	LocalLoadListener(XWMainActivity activity) {
		this.activity = activity;
	}

	public void run() {
		activity.updateCounters();
		if (activity.localAdapter.getCount() == 0) {
			activity.localGrid.getEmptyView().findViewById(R.id.progress).setVisibility(View.GONE);
			((TextView) activity.localGrid.getEmptyView().findViewById(R.id.text)).setText(R.string.local_widget_empty);
		}
	}
}
