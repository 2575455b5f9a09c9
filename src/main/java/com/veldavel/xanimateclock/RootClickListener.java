package com.veldavel.xanimateclock;

import android.view.View;

/**
 * A tap on the menu window beside the list closes the menu.
 */
class RootClickListener implements View.OnClickListener {

	final XWMenuActivity activity;

	RootClickListener(XWMenuActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finishOnStop = false;
		activity.closeMenu();
	}
}
