/*
 * Click handler that closes the about activity through its close() method rather than finish().
 */
package com.veldavel.xanimateclock;

import android.view.View;

class XWAboutBackgroundListener implements View.OnClickListener {

	final XWAboutActivity activity;
	
	XWAboutBackgroundListener(XWAboutActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		this.activity.close();
	}

}
