package com.veldavel.xanimateclock.app;

import android.view.View;

/**
 * A click on the online list's footer shows its loading state.
 */
class FooterClickListener implements View.OnClickListener {
	final XWMainActivity activity;

	FooterClickListener(XWMainActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		activity.showFooterLoading();
	}
}
