/*
 * Click handler that closes the about activity via close(), with no other effect.
 */
package com.veldavel.xanimateclock;

import android.view.View;

class XWAboutOkListener implements View.OnClickListener {

	final XWAboutActivity activity;
	
	XWAboutOkListener(XWAboutActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		this.activity.close();
	}

}
