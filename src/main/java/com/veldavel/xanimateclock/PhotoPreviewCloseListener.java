/*
 * Click handler that finishes the photo preview activity, whichever view it is attached to.
 */
package com.veldavel.xanimateclock;

import android.view.View;

class PhotoPreviewCloseListener implements View.OnClickListener {

	final Activity_photo_preview activity;
	
	PhotoPreviewCloseListener(Activity_photo_preview activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.finish();
	}

}
