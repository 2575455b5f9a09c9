package com.veldavel.xanimateclock;

/**
 * Started on its own thread by dosearchClicked: the city search for the screen's query.
 */
public class SearchTask implements Runnable {

	final XWeatherChangeLocationActivity activity;

	public SearchTask(XWeatherChangeLocationActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.startCityLookup(true, activity.searchQuery);
	}
}
