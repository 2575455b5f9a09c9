/*
 * Click handler that dismisses the about activity by calling its close() method.
 */
package com.veldavel.xanimateclock;

import android.view.View;

class XWAboutIconListener implements View.OnClickListener {

	final XWAboutActivity activity;
	
	XWAboutIconListener(XWAboutActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		this.activity.close();
	}

}
