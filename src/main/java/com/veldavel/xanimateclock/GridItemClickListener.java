/*
 * Forwards a tap on the location grid to the activity's onGridItemClick. Because the parent is
 * cast to GridView, the listener may only be set on a GridView.
 */
package com.veldavel.xanimateclock;

import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

/**
 * A city picked in the location grid.
 */
public class GridItemClickListener implements AdapterView.OnItemClickListener {

	final XWeatherChangeLocationActivity activity;

	public GridItemClickListener(XWeatherChangeLocationActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		activity.onGridItemClick((GridView) parent, view, position, id);
	}
}
