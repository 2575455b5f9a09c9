package com.veldavel.xanimateclock;

import android.content.Context;

/**
 * The rows of the location search results, one per LocationItem, shown as the grid's cells are.
 */
public class CityListAdapter extends CityGridAdapter {

	public CityListAdapter(Context context, XWeatherChangeLocationActivity activity) {
		super(context, activity);
	}
}
