/*
 * Click listener for the widget about activity that simply calls finish() on it.
 */
package com.veldavel.xanimateclock;

import android.view.View;

class WidgetAboutCloseListener implements View.OnClickListener {

	final WidgetAboutActivity activity;
	
	WidgetAboutCloseListener(WidgetAboutActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.finish();
	}

}
