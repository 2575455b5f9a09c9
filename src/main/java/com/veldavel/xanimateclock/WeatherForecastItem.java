package com.veldavel.xanimateclock;

/**
 * One day of the weather screen's forecast list: its date (seconds), "low°/high°", weather text,
 * icon number (weather_icons/<n>.png) and rain probability (%).
 */
public class WeatherForecastItem {

	public long epochDate;
	public String temperature;
	public String weatherText;
	public String iconNum;
	public String rainProbability;

	public WeatherForecastItem(XWeatherMainActivity activity, long epochDate, String temperature,
			String weatherText, String iconNum, String rainProbability) {
		this.epochDate = epochDate;
		this.temperature = temperature;
		this.weatherText = weatherText;
		this.iconNum = iconNum;
		this.rainProbability = rainProbability;
	}
}
