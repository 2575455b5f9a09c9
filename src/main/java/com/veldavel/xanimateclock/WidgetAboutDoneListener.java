/*
 * Click handler for the widget about screen; clicking finishes that activity.
 */
package com.veldavel.xanimateclock;

import android.view.View;

class WidgetAboutDoneListener implements View.OnClickListener {

	final WidgetAboutActivity activity;
	
	WidgetAboutDoneListener(WidgetAboutActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.finish();
	}

}
