package com.veldavel.xanimateclock;

import android.view.View;

/**
 * The tab headers turn the pager: local to page 0, online to page 1.
 */
class TabClickListener implements View.OnClickListener {
	final XWConfigActivity activity;

	TabClickListener(XWConfigActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		activity.mainViewPager.setCurrentItem(v == activity.onlineTab ? 1 : 0);
	}
}
