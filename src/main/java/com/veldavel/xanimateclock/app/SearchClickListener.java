package com.veldavel.xanimateclock.app;

import android.view.View;

/**
 * The search button shows the search box, or hides it when it shows.
 */
class SearchClickListener implements View.OnClickListener {
	final XWMainActivity activity;

	SearchClickListener(XWMainActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		if (activity.searchEdit.getVisibility() == View.VISIBLE) {
			activity.searchEdit.setVisibility(View.GONE);
		} else {
			activity.searchEdit.setVisibility(View.VISIBLE);
			activity.searchEdit.requestFocus();
		}
	}
}
