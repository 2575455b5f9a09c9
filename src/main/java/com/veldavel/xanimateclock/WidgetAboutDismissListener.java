/*
 * Click handler that ends the widget about activity through finish(), doing nothing else.
 */
package com.veldavel.xanimateclock;

import android.view.View;

class WidgetAboutDismissListener implements View.OnClickListener {

	final WidgetAboutActivity activity;
	
	WidgetAboutDismissListener(WidgetAboutActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.finish();
	}

}
