package com.veldavel.xanimateclock.app;

import android.view.View;
import android.widget.AdapterView;

/**
 * A tap on a local widget selects it and offers its menu, as a long press does.
 */
class GridItemClickListener implements AdapterView.OnItemClickListener {
	final XWMainActivity activity;

	GridItemClickListener(XWMainActivity activity) {
		this.activity = activity;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		activity.selectedPosition = position;
		activity.showItemMenu(position);
	}
}
