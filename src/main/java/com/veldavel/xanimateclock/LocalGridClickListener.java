package com.veldavel.xanimateclock;

import android.view.View;
import android.widget.AdapterView;

/**
 * A tap on a local widget places it on the widget being configured, or, in select mode, rebinds
 * that widget to it.
 */
class LocalGridClickListener implements AdapterView.OnItemClickListener {
	final XWConfigActivity activity;

	LocalGridClickListener(XWConfigActivity activity) {
		this.activity = activity;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (activity.selectWidgetMode) {
			activity.bindLocalWidget(parent, view, position, id);
		} else {
			activity.onLocalItemClick(parent, view, position, id);
		}
	}
}
