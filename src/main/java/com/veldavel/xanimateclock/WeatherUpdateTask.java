package com.veldavel.xanimateclock;

/**
 * Started on its own thread by startWeatherUpdate; fills the forecast list and the current
 * conditions from the core on the screen's handler.
 */
public class WeatherUpdateTask implements Runnable {

	final XWeatherMainActivity activity;
	private boolean onHandler = false;

	public WeatherUpdateTask(XWeatherMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (!onHandler) {
			onHandler = true;
			activity.handler.post(this);
			return;
		}
		activity.updateCurrentWeatherViews();
		activity.updateForecastViews();
	}
}
