/*
 * Schedules a counter refresh 500 ms later. If the local adapter is empty, the grid's empty view
 * then swaps its progress indicator for the empty-list message.
 */
package com.veldavel.xanimateclock;

import android.view.View;
import android.widget.TextView;

class EmptyListUpdater implements Runnable {

	final XWConfigActivity activity;
	
	EmptyListUpdater(XWConfigActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		XWLib.mainHandler.postDelayed(new ConfigRefreshRunnable(this), 500);
		if (this.activity.localAdapter.getCount() == 0) {
			this.activity.localGridView.getEmptyView().findViewById(R.id.progress).setVisibility(View.GONE);
			((TextView)this.activity.localGridView.getEmptyView().findViewById(R.id.text)).setText(R.string.local_widget_empty);
		}
	}

}
