/*
 * A click on the attached view calls the activity's saveAndClose. Which view was clicked is
 * ignored.
 */
package com.veldavel.xanimateclock;

import android.view.View;

class DoneClickListener implements View.OnClickListener {

	DoneClickListener(XWTimeZoneSelectActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.saveAndClose();
	}

	final XWTimeZoneSelectActivity activity;
}
