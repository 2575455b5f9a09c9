/*
 * Click handler whose only action is finishing the widget about activity.
 */
package com.veldavel.xanimateclock;

import android.view.View;

class WidgetAboutBackListener implements View.OnClickListener {

	final WidgetAboutActivity activity;
	
	WidgetAboutBackListener(WidgetAboutActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.finish();
	}

}
