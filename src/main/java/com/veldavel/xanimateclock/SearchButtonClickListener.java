package com.veldavel.xanimateclock;

import android.view.View;

/**
 * The search button shows the search box, or hides it when it shows.
 */
class SearchButtonClickListener implements View.OnClickListener {
	final XWConfigActivity activity;

	SearchButtonClickListener(XWConfigActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		if (!activity.hideSearchBox()) {
			activity.searchEdit.setVisibility(View.VISIBLE);
			activity.searchEdit.requestFocus();
		}
	}
}
