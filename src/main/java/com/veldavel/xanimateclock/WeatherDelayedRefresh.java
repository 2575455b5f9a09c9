package com.veldavel.xanimateclock;

/**
 * Posted by onActivityResult of the weather screen: updates the city and the weather while the
 * refresh is still due.
 */
public class WeatherDelayedRefresh implements Runnable {

	final XWeatherMainActivity activity;

	public WeatherDelayedRefresh(XWeatherMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (activity.refreshPending) {
			activity.refreshPending = false;
			activity.refreshCityAndWeather();
		}
	}
}
