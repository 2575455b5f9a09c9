/*
 * Forwards a tap on the search results to the activity's onListItemClick. Because the parent is
 * cast to ListView, the listener may only be set on a ListView.
 */
package com.veldavel.xanimateclock;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * A city picked in the location search results.
 */
public class ListItemClickListener implements AdapterView.OnItemClickListener {

	final XWeatherChangeLocationActivity activity;

	public ListItemClickListener(XWeatherChangeLocationActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		activity.onListItemClick((ListView) parent, view, position, id);
	}
}
