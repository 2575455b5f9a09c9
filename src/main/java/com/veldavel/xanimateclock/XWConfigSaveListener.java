/*
 * Click handler whose only action is showing the config activity's footer loading view.
 */
package com.veldavel.xanimateclock;

import android.view.View;

class XWConfigSaveListener implements View.OnClickListener {

	final XWConfigActivity activity;
	
	XWConfigSaveListener(XWConfigActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.showFooterLoading();
	}

}
