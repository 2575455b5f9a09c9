package com.veldavel.xanimateclock.app;

import android.view.View;

/**
 * The tab headers turn the pager: online to page 0, local to page 1.
 */
class TabClickListener implements View.OnClickListener {
	final XWMainActivity activity;

	TabClickListener(XWMainActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		activity.mainPager.setCurrentItem(v == activity.localTab ? 1 : 0);
	}
}
