package com.veldavel.xanimateclock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

/**
 * Redraws the weather screen (city, current conditions, forecast) when a weather core has filled new data
 * ("com.veldavel.xanimateclock.weathercoreUpdated").
 */
public class WeatherUpdateReceiver extends BroadcastReceiver {

	final XWeatherMainActivity activity;

	public WeatherUpdateReceiver(XWeatherMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		((TextView) activity.findViewById(R.id.text_city)).setText(activity.getCoreValue("fullCityName"));
		activity.updateCurrentWeatherViews();
		activity.updateForecastViews();
	}
}
