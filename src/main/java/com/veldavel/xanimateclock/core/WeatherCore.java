/*
 * Keeps a clock widget's weather labels in step with forecast JSON: doUpdate optionally locates
 * the device, then fetchAndBroadcast pulls data through WeatherRepository, and fillLabels turns it
 * into named labels. The current-conditions object sits under "sk" and the daily list sits under
 * "fc"/"DailyForecasts". Each reading is kept in metric and imperial forms, in fields and in
 * 15-slot arrays, so updateDisplayedValues can switch units without refetching. handleCommand
 * turns widget actions into refreshes, unit changes or activity launches. City, language and unit
 * choices are persisted both as widget values (saveLabels) and as shared preferences
 * (saveSettings), and loadPreferences reads them back in that layered order.
 */
package com.veldavel.xanimateclock.core;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.Toast;

import com.veldavel.xanimateclock.R;
import com.veldavel.xanimateclock.XWLib;
import com.veldavel.xanimateclock.XWeatherChangeLocationActivity;
import com.veldavel.xanimateclock.XWeatherMainActivity;
import com.veldavel.xanimateclock.app.WidgetBase;
import com.veldavel.xanimateclock.core.location.LocationFuture;
import com.veldavel.xanimateclock.core.data.WeatherRepository;
import com.veldavel.xanimateclock.util.DelimiterUtils;
import com.veldavel.xanimateclock.util.NetworkUtil;
import com.veldavel.xanimateclock.util.PreferenceUtil;

import java.io.IOException;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeatherCore extends BaseCore {
	/**
	 * English weekday names indexed by Time.weekDay, where Sunday is 0, so entry order must stay
	 * Sunday first.
	 */
	private static String[] weekdayNames = new String[] { "Sunday", "Monday",
			"Tuesday", "Wednesday", "Thursday", "Friday", "Saturday" };
	private static String[] weekdayShortNames = new String[] { "Sun", "Mon",
			"Tues", "Wed", "Thur", "Fri", "Sat" };
	private static String[] weekdayCnNames = new String[] { "日", "一", "二", "三",
			"四", "五", "六" };
	/**
	 * Chinese month names indexed by Time.month, which runs 0 to 11, so index 0 is January.
	 */
	private static String[] monthCnNames = new String[] { "一月", "二月", "三月",
			"四月", "五月", "六月", "七月", "八月", "九月", "十月", "十一月", "十二月" };

	private static String[] monthNames = new String[] { "January", "February",
			"March", "April", "May", "June", "July", "August", "September",
			"October", "November", "December" };
	private static String[] monthShortNames = new String[] { "Jan", "Feb",
			"Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sept", "Oct", "Nov",
			"Dec" };
	/**
	 * Current-condition values are kept in both unit systems as strings from the JSON, so a unit
	 * switch only picks the other member of each pair.
	 */
	public String pressureMetric;
	public String pressureImperial;
	public String windSpeedMetric;
	public String windSpeedImperial;

	public String visibilityMetric;
	public String visibilityImperial;

	public String temperatureMetric;
	public String temperatureImperial;

	public String realFeelMetric;
	public String realFeelImperial;

	public String dewPointMetric;
	public String dewPointImperial;

	/**
	 * Per-day forecast values, 15 slots each, slot j-1 holding forecast day j; the "Converted"
	 * twin holds the imperial form computed locally.
	 */
	public String highTemps[];
	public String[] highTempsConverted;
	public String[] lowTemps;
	public String[] lowTempsConverted;
	public String[] highRealFeelTemps;
	public String[] highRealFeelTempsConverted;
	public String[] lowRealFeelTemps;
	public String[] lowRealFeelTempsConverted;

	public String[] windSpeeds;
	public String[] windSpeedsConverted;

	public String[] windGustSpeeds;
	public String[] windGustSpeedsConverted;

	/**
	 * Hands a LocationFuture to a LocationRequestRunnable posted on the main handler after 100 ms,
	 * then returns what result.await() yields; a null result makes autoLocate fall back to the IP
	 * lookup.
	 */
	private Location requestLocation() {
		final LocationFuture result = new LocationFuture();
		final CoreLocationListener locationListener = new CoreLocationListener(
				WeatherCore.this);

		XWLib.mainHandler.postDelayed(new LocationRequestRunnable(this,
				result,locationListener), 100);

		return result.await();
	}

	/**
	 * Linear search of an array of {Name, Value} objects, returning the first match's "Value" or
	 * "" when no entry matches. A null array or null entry throws, which the per-day catch in
	 * fillLabels absorbs.
	 */
	private String findJsonValueByName(JSONArray category, String paramName) {
		JSONObject entry;
		for (int i = 0; i < category.length(); i++) {
			entry = category.optJSONObject(i);
			if (paramName.equals(entry.optString("Name")))
				return entry.optString("Value");
		}
		return "";
	}

	/**
	 * Same search as findJsonValueByName but returns the matching entry's "Category", used for the
	 * UV text of each forecast day.
	 */
	private String findJsonCategoryByName(JSONArray category, String paramName) {
		JSONObject entry;
		for (int i = 0; i < category.length(); i++) {
			entry = category.optJSONObject(i);
			if (paramName.equals(entry.optString("Name")))
				return entry.optString("Category");
		}
		return "";
	}

	/**
	 * Passed to the repository as the data expiry whenever the network is connected; offline
	 * requests use -1 instead.
	 */
	private int cacheExpireTime = 20;
	public String cityCode="";
	public String cityName="";
	public String fullCityName="";
	public String displayCityName="";
	/**
	 * 60*60*1000 = 3,600,000, an hour if read as milliseconds; readAttributes and loadPreferences
	 * use it as the fallback interval.
	 */
	public int updateInterval = 60*60*1000;
	public String language = "en";
	public boolean useMetric = true;

	public boolean moonPhasesEnabled = false;
	/**
	 * Set by the !UpdateWeather command and consumed by exactly one fetchAndBroadcast call, which
	 * clears it before fetching.
	 */
	public boolean forceRefresh = false;
	public String webPageUrl = "";
	public boolean showUpdatedToast = false;
	
	/**
	 * Loaded from preferences only; when true, doUpdate re-runs autoLocate before every fetch even
	 * if a city is already set.
	 */
	public boolean autoLocateEachUpdate = false;

	/**
	 * Celsius to rounded Fahrenheit, used for daily temperatures that arrive only in one unit.
	 * Example: 20 gives 32 + 36 = 68, and -3.3 gives 32 - 5.94 = 26.06, which rounds to 26.
	 */
	public long toFahrenheit(double t) {
		return Math.round(32 + t * 1.8);
	}

	/**
	 * Maps the numeric WeatherIcon code from the JSON to a detailed icon name. Several codes share
	 * a name, e.g. 15, 16, 17, 41 and 42 all give "lightning"; 9, 10, 27, 28 and any code not
	 * listed fall to "na".
	 */
	public String getWeatherIconName(int weatherIcon) {
		String curWeatherIcon;
		switch (weatherIcon) {
		case 1:
		case 2:
			curWeatherIcon = "sun";
			break;
		case 3:
		case 4:
			curWeatherIcon = "partlycloudy";
			break;
		case 6:
			curWeatherIcon = "partlycloudy";
			break;
		case 7:
		case 8:
			curWeatherIcon = "cloudy";
			break;
		case 11:
			curWeatherIcon = "fog";
			break;
		case 12:
			curWeatherIcon = "rain";
			break;
		case 13:
			curWeatherIcon = "rain_clouds";
			break;
		case 14:
			curWeatherIcon = "rain_sun";
			break;
		case 18:
			curWeatherIcon = "rain";
			break;

		case 15:
		case 16:
		case 17:
			curWeatherIcon = "lightning";
			break;
		case 19:
			curWeatherIcon = "flurries";
			break;
		case 20:
			curWeatherIcon = "flurries";
			break;
		case 21:
			curWeatherIcon = "flurries";
			break;
		case 22:
			curWeatherIcon = "snow";
			break;

		case 23:
			curWeatherIcon = "snow";
			break;
		case 25:
			curWeatherIcon = "hail";
			break;
		case 26:
			curWeatherIcon = "hail";
			break;
		case 29:
			curWeatherIcon = "rain_snow";
			break;
		case 40:
			curWeatherIcon = "rain_clouds";
			break;
		case 41:
			curWeatherIcon = "lightning";
			break;
		case 24:
			curWeatherIcon = "ice";
			break;
		case 38:
			curWeatherIcon = "moon_partlycomboclouds";
			break;
		case 37:
			curWeatherIcon = "moon_haze";
			break;
		case 33:
		case 34:
			curWeatherIcon = "moon";
			break;
		case 35:
		case 36:
			curWeatherIcon = "moon_partlycomboclouds";
			break;

		case 39:
			curWeatherIcon = "rain_clouds";
			break;

		case 30:
		case 31:
			curWeatherIcon = "sun";
			break;

		case 5:
			curWeatherIcon = "sun_haze";
			break;
		case 32:
			curWeatherIcon = "wind";
			break;
		case 44:
			curWeatherIcon = "snow";
			break;
		case 42:
			curWeatherIcon = "lightning";
			break;
		case 43:
			curWeatherIcon = "snow";
			break;
		case 9:
		case 10:
		case 27:
		case 28:
		default:
			curWeatherIcon = "na";
		}
		return curWeatherIcon;
	}

	/**
	 * Coarser mapping onto sun, cloudy, fog, rain, snow, lightning and moon variants. isDay only
	 * matters for code 7, which gives "moon_cloudy" at night and "cloudy" otherwise; e.g. 13 gives
	 * "rain" here but "rain_clouds" from getWeatherIconName.
	 */
	public String getSimpleWeatherIconName(int weatherIcon, boolean isDay) {
		String curWeatherIcon;

		if (!isDay && weatherIcon == 7)
			return "moon_cloudy";

		switch (weatherIcon) {
		case 1:
		case 2:

			curWeatherIcon = "sun";
			break;
		case 30:
			curWeatherIcon = "sun";
			break;
		case 3:
		case 4:
			curWeatherIcon = "cloudy";
			break;
		case 6:
			curWeatherIcon = "cloudy";
			break;
		case 7:
		case 8:
			curWeatherIcon = "cloudy";
			break;
		case 11:
			curWeatherIcon = "fog";
			break;
		case 12:
			curWeatherIcon = "rain";
			break;
		case 13:
			curWeatherIcon = "rain";
			break;
		case 14:
			curWeatherIcon = "rain";
			break;
		case 18:
			curWeatherIcon = "rain";
			break;

		case 15:
			curWeatherIcon = "lightning";
			break;
		case 19:
			curWeatherIcon = "snow";
			break;
		case 20:
			curWeatherIcon = "snow";
			break;
		case 21:
			curWeatherIcon = "snow";
			break;
		case 22:
			curWeatherIcon = "snow";
			break;

		case 23:
			curWeatherIcon = "snow";
			break;
		case 25:
			curWeatherIcon = "snow";
			break;
		case 26:
			curWeatherIcon = "snow";
			break;
		case 29:
			curWeatherIcon = "snow";
			break;

		case 17:
			curWeatherIcon = "lightning";
			break;
		case 16:
			curWeatherIcon = "lightning";
			break;
		case 24:
			curWeatherIcon = "snow";
			break;
		case 38:
			curWeatherIcon = "moon_cloudy";
			break;
		case 37:
			curWeatherIcon = "moon_cloudy";
			break;
		case 33:
		case 34:
			curWeatherIcon = "moon";
			break;
		case 35:
		case 36:
			curWeatherIcon = "moon_cloudy";
			break;

		case 39:
			curWeatherIcon = "rain";
			break;
		case 5:
			curWeatherIcon = "fog";
			break;

		case 41:
			curWeatherIcon = "rain";
			break;

		case 42:
			curWeatherIcon = "lightning";
			break;

		case 43:
			curWeatherIcon = "snow";
			break;

		case 44:
			curWeatherIcon = "snow";
			break;

		case 40:
			curWeatherIcon = "rain";
			break;

		case 32:
			curWeatherIcon = "cloudy";
			break;
		case 31:
			curWeatherIcon = "cloudy";
			break;

		case 9:
		case 10:
		case 27:
		case 28:
		default:
			curWeatherIcon = "na";
		}
		return curWeatherIcon;
	}

	@Override
	public void doUpdate() {
		Log.i("WeatherCoreTest", "开始更新天气 doUpdate : cityCode=" + cityCode + "   cityName=" + cityName);
		// An empty cityCode or the per-update flag triggers location first; autoLocate also
		// installs a fallback city when none is set, so the fetch below always has a code.
		if ("".equals(cityCode) || autoLocateEachUpdate) {
			Log.i("WeatherCoreTest", "开始自动定位 startAutolocation ======== ");
			autoLocate();
		}

		// The location lookup started by autoLocate runs on its own thread, so this fetch uses
		// whatever cityCode is set at this moment, not necessarily the newly located one.
		fetchAndBroadcast();
	}
	
	
	/**
	 * Builds the lookup URL: a geoposition search with "lat,lon" when isGPS is true, otherwise an
	 * IP-based lookup whose host depends on whether the locale is Chinese. The request runs on a
	 * new thread through LocationLookupRunnable, whose third argument is true for the IP path;
	 * nothing happens while XWLib.isLoading is set.
	 */
	public void fetchFromUrl(final boolean isGPS, final String param){
		if (!XWLib.isLoading) {
			String url ;
			if(isGPS){
				url = "http://api.accuweather.com/locations/v1/cities/geoposition/search.json?q="+param+"&details=true&apikey=YOUR_ACCUWEATHER_API_KEY&language="+language;
				
			}else{
				if(XWLib.isChineseLocale()){
					url = "http://cn.mirror.example/weather/ip.php";
				}else{
					url = "http://www.primary.example/weather/ip.php";
				}
			}

			Log.i("WeatherCoreTest", "isGPS = " + isGPS);
			
			new Thread(new LocationLookupRunnable(this ,url,!isGPS)).start();
			
		}

	}

	@Override
	public boolean readAttributes(AttributeSet attributes) {
		super.readAttributes(attributes);

		moonPhasesEnabled = attributes.getAttributeBooleanValue(null,
				"enabledCurMoonPhases", false);
		useMetric = attributes.getAttributeBooleanValue(null, "isMetric", true);

		setInterval(attributes.getAttributeIntValue(null, "interval",
				updateInterval));

		return false;

	}
	
	@Override
	public boolean handleCommand(Object sender, String action) {
		boolean actionFired = false;
		if (widget == null) {
			return actionFired;
		}

		action = action.toLowerCase();
		
		if (textEquals("!UpdateWeather", action)) {
			// The flag makes the next successful fetchAndBroadcast show a "weather updated" toast,
			// after this "updating" one.
			this.showUpdatedToast = true;
			Toast.makeText(
					widget.getContext(),
					widget.getContext().getResources()
							.getString(R.string.updateing_weather), Toast.LENGTH_SHORT)
					.show();
			// Setting forceRefresh before requestUpdate makes the next fetch pass true to the
			// repository, then resets it.
			this.forceRefresh = true;
			requestUpdate();
		} else if (textEquals("!OpenWeatherWebPage", action)) {
			if (webPageUrl != null && !"".equals(webPageUrl) && widget != null) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(webPageUrl));
				// The browser component is tried first; if it is missing, the catch clears the
				// component so the view intent resolves normally.
				intent.setClassName("com.android.browser",
						"com.android.browser.BrowserActivity");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try {
					widget.getContext().startActivity(intent);
				} catch (ActivityNotFoundException e) {
					// Without that browser, the system picks a handler for the page.
					intent.setComponent(null);
					widget.getContext().startActivity(intent);
				}
			}
		} else if (textStartsWith(action, "!searchcity=")
				|| textStartsWith(action, "!ShowSetting=")) {
			DelimiterUtils.substringAfter(action, "=");
			Intent intent = new Intent(getWidget().getContext(),
					XWeatherChangeLocationActivity.class);
			intent.putExtra("appWidgetId", getWidget().getWidgetId());
			intent.putExtra("isWidgetLocation", true);
			intent.putExtra("core", getCoreKey());
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			getWidget().getContext().startActivity(intent);

		} else if (textStartsWith(action, "!SetCityCode=")
				|| textStartsWith(action, "!SetCityCode=")) {
			// Takes everything after the first "=" as the new city code, e.g. "!setcitycode=12345"
			// gives "12345", then persists it before the refresh uses it.
			cityCode = DelimiterUtils.substringAfter(action, "=");
			saveLabels();
			saveSettings();
			requestUpdate();
		} else if (textEquals(action, "!SetCelcius")
				|| textStartsWith(action, "!SetMetric")) {
			useMetric = true;
			// The order matters: labels are rewritten from the stored unit pairs first, and saving
			// afterwards records the new useMetric.
			updateDisplayedValues();
			refreshLabels();
			saveLabels();
			saveSettings();
		} else if (textEquals(action, "!SetFahrenhite")
				|| textStartsWith(action, "!SetFahrenheit")
				|| textStartsWith(action, "!SetImperial")) {
			useMetric = false;
			updateDisplayedValues();
			refreshLabels();
			saveLabels();
			saveSettings();

		} else if (textEquals(action, "!SwitchTempUnit")
				|| textStartsWith(action, "!SwitchUnit")) {
			// Toggles between the two unit systems; the follow-up steps are the same as for the
			// explicit metric and imperial commands.
			useMetric = !useMetric;
			updateDisplayedValues();
			refreshLabels();
			saveLabels();
			saveSettings();

		} else if (textEquals("!ChangeLocation", action)) {
			Intent intent = new Intent(getWidget().getContext(),
					XWeatherChangeLocationActivity.class);
			intent.putExtra("appWidgetId", getWidget().getWidgetId());
			intent.putExtra("isWidgetLocation", true);
			intent.putExtra("core", getCoreKey());
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			getWidget().getContext().startActivity(intent);
		} else if (textEquals("!ShowSetting", action)) {
			Intent intent = new Intent(getWidget().getContext(),
					XWeatherMainActivity.class);
			intent.putExtra("appWidgetId", getWidget().getWidgetId());
			intent.putExtra("core", getCoreKey());
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			getWidget().getContext().startActivity(intent);
		}

		// Any action is reported as handled once a widget is attached
		actionFired = true;
		return actionFired;
	}

	double spareDouble1 = 0;
	double spareDouble2 = 0;

	/**
	 * Sizes every per-day array to 15, matching the 15-day loops in fillLabels and
	 * updateDisplayedValues; a different length would throw inside those loops.
	 */
	public WeatherCore(WidgetBase widget) {
		super(widget);
		autoUpdate = true;

		highTemps = new String[15];
		highTempsConverted = new String[15];

		lowTemps = new String[15];
		lowTempsConverted = new String[15];

		highRealFeelTemps = new String[15];
		highRealFeelTempsConverted = new String[15];
		lowRealFeelTemps = new String[15];
		lowRealFeelTempsConverted = new String[15];

		windSpeeds = new String[15];
		windSpeedsConverted = new String[15];

		windGustSpeeds = new String[15];
		windGustSpeedsConverted = new String[15];
	}


	@Override
	public void loadPreferences() {
		super.loadPreferences();

		setAutoStart(false);

		String deftLang = Locale.getDefault().getLanguage();
		if ("zh".equals(deftLang))
			deftLang = "zh-cn";
		cityCode = PreferenceUtil.getString(widget.getContext(),
				"accuweather.cityCode", "");
		cityName = PreferenceUtil.getString(widget.getContext(),
				"accuweather.cityName", "");
		displayCityName = PreferenceUtil.getString(widget.getContext(),
				"accuweather.displayCityName", "");
		fullCityName = PreferenceUtil.getString(widget.getContext(),
				"accuweather.fullCityName", "");
		language = PreferenceUtil.getString(widget.getContext(),
				"accuweather.lang", deftLang);

		cityCode = readValue("cityCode", cityCode);
		cityName = readValue("cityName", cityName);
		fullCityName = readValue("fullCityName", fullCityName);
		displayCityName = readValue("displayCityName", displayCityName);
		language = readValue("lang", language);

		useMetric = readValue("isMetric", useMetric);

		// The current interval, possibly set by readAttributes, is the fallback when no widget
		// value exists.
		setInterval(readValue("interval", getInterval()));

		autoLocateEachUpdate = PreferenceUtil.getBoolean(widget.getContext(),
				"accuweather.isEnabledAutolocationEachUpdate", false);

	}

	/**
	 * Turns one JSON payload into labels. Nothing is changed while loading, and webPageUrl is
	 * reset so a failed payload leaves no old link. Short, null or incomplete content returns
	 * before clearLabels, so existing labels stay on screen. Current conditions are filled in one
	 * outer try whose failure logs and returns; the 15 forecast days follow in a second block
	 * where one bad day is skipped without losing the others.
	 */
	public void fillLabels(String content) {
		if (XWLib.isLoading) {
			return;
		}
		webPageUrl = "";
		if (content == null) {
			return;
		}
		JSONObject curJson = null;
		JSONArray dailyWeatherForecast = null;

		try {
			try {
				// Payloads shorter than 100 characters are treated as empty.
				if (content.length() < 100) // No content returned
					return;

				// A missing "sk" array makes this throw a NullPointerException rather than a
				// JSONException; the outer catch then logs it and returns.
				curJson = new JSONObject(content).optJSONArray("sk").optJSONObject(
						0);

				JSONObject fcJSON = new JSONObject(content).optJSONObject("fc");

				if (fcJSON != null) {
					dailyWeatherForecast = fcJSON.optJSONArray("DailyForecasts");
				}

				if (curJson == null || fcJSON == null || dailyWeatherForecast == null)
					return; // no content returned
			} catch (JSONException e) {
				e.printStackTrace();
				return;
			}
			Log.e("test2","clearLabel");
			clearLabels();

			// Only reached with valid current and daily data, so clearLabels never empties the
			// widget for a bad payload.
			webPageUrl = curJson.optString("Link");
			setLabel("cityName", cityName);
			setLabel("fullCityName", fullCityName);

			setLabel("TempUnit", getTempUnit());
			setLabel("WindSpeedUnit", getWindSpeedUnit());
			setLabel("PressureUnit", getPressureUnit());
			setLabel("VisibilityUnit", getVisibilityUnit());

			
			// EpochTime is in seconds, while DateFormat takes milliseconds, hence the * 1000.
			setLabel("updateTime", DateFormat.format("kk:mm",
					curJson.optLong("EpochTime") * 1000).toString());
			setLabel("updateEpochTime", curJson.optString("EpochTime"));

			setLabel("lastRefreshTime", this.lastRefreshTime == 0 ? "00:00" : DateFormat
					.format("kk:mm", this.lastRefreshTime).toString());

		    	
			// Whole minutes since the update, in two digits at least.
			long minutesAgo = (System.currentTimeMillis() / 1000 - curJson.optLong("EpochTime")) / 60;

			setLabel("updateMinutesAgo", String.format("%02d", minutesAgo));

			pressureMetric = "";
			pressureImperial = "";

			// Error check
			if (curJson.optJSONObject("Pressure") != null) {
				pressureMetric = curJson.optJSONObject("Pressure").optJSONObject(
						"Metric").optString("Value");
				pressureImperial = curJson.optJSONObject("Pressure").optJSONObject(
						"Imperial").optString("Value");
			}

			setLabel("curPressure", useMetric ? pressureMetric
					: pressureImperial);
			

			setLabel("curPressureWithUnit", (useMetric ? pressureMetric : pressureImperial)
					+ " " + getPressureUnit());

			setLabel("curHumidity", curJson.optString("RelativeHumidity"));
			setLabel("curWeatherText", curJson.optString("WeatherText"));
			setLabel("curWeatherIconNum", curJson.optString("WeatherIcon"));

			String curWeatherIcon = getWeatherIconName(curJson.optInt(
					"WeatherIcon", 0));

			// The moon age comes from the first forecast day; with moon phases on and a plain
			// "moon" icon, an age of 12 gives "moon-12". Ages outside 0 to 30 keep "moon".
			int moonAge = dailyWeatherForecast.optJSONObject(0)
					.optJSONObject("Moon").optInt("Age", 0);
			if (moonPhasesEnabled && textEquals("moon", curWeatherIcon)
					&& moonAge >= 0 && moonAge <= 30) {
				curWeatherIcon = "moon-" + moonAge;
			}

			setLabel("curWeatherIcon", curWeatherIcon);
			setLabel("curSimpleWeatherIcon", getSimpleWeatherIconName(curJson
					.optInt("WeatherIcon", 0), curJson.optBoolean(
					"IsDayTime", true)));

			// Error Check
			if (curJson.optJSONObject("Wind") != null) {

				// trimDecimal drops ".0", so a value of 10.0 shows as "10".
				windSpeedMetric = trimDecimal(curJson.optJSONObject("Wind")
						.optJSONObject("Speed").optJSONObject("Metric").optString(
								"Value"));
				windSpeedImperial = trimDecimal(curJson.optJSONObject("Wind")
						.optJSONObject("Speed").optJSONObject("Imperial").optString(
								"Value"));

				setLabel("curWindSpeed",
						useMetric ? windSpeedMetric : windSpeedImperial);

				setLabel("curWindSpeedWithUnit", (useMetric ? windSpeedMetric
						: windSpeedImperial)
						+ " " + getWindSpeedUnit());

				// Wind Direction
				setLabel("curWindDirection", curJson.optJSONObject("Wind")
						.optJSONObject("Direction").optString("Localized"));
				setLabel("curWindDirectionEn", curJson
						.optJSONObject("Wind").optJSONObject("Direction").optString(
								"English"));
				setLabel("curWindDirectionDegree", curJson
						.optJSONObject("Wind").optJSONObject("Direction").optString(
								"Degrees"));

			}

			// Error Check
			if (curJson.optJSONObject("Visibility") != null) {
				// Visibility has its own try, so a malformed Visibility object only loses the
				// visibility labels.
				try {
					visibilityMetric = curJson
							.optJSONObject("Visibility").optJSONObject("Metric")
							.optString("Value");

					visibilityImperial = curJson
							.optJSONObject("Visibility").optJSONObject("Imperial")
							.optString("Value");

					setLabel("curVisibility",
							useMetric ? visibilityMetric : visibilityImperial);

					setLabel("curVisibilityWithUnit", (useMetric ? visibilityMetric
							: visibilityImperial)
							+ " " + getVisibilityUnit());
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			try {
				setLabel("curUVIndex", curJson.optString("UVIndex"));
				setLabel("curUVText", curJson.optString("UVIndexText"));
				// Rise and set are date-time strings; the text after "T", cut to five characters,
				// gives the hour and minute, e.g. "06:12:00+08:00" gives "06:12". Any failure in
				// this block is swallowed and the remaining labels still fill.
				setLabel("sunRise", dailyWeatherForecast.length() > 0 ? DelimiterUtils
						.substringAfter(dailyWeatherForecast.optJSONObject(0).optJSONObject("Sun")
								.optString("Rise"), "T").substring(0, 5) : "");
				setLabel("sunSet", dailyWeatherForecast.length() > 0 ? DelimiterUtils
						.substringAfter(dailyWeatherForecast.optJSONObject(0).optJSONObject("Sun")
								.optString("Set"), "T").substring(0, 5) : "");
			} catch (Exception e2) {
			}

			try {
				setLabel("moonRise",
						dailyWeatherForecast.length() > 0
								&& !DelimiterUtils
										.isEmpty(dailyWeatherForecast.optJSONObject(0)
												.optJSONObject("Moon").optString(
														"Rise")) ? DelimiterUtils
								.substringAfter(dailyWeatherForecast.optJSONObject(0)
										.optJSONObject("Moon").optString("Rise"),
										"T").substring(0, 5) : "");
				setLabel("moonSet", dailyWeatherForecast.length() > 0
						&& !DelimiterUtils.isEmpty(dailyWeatherForecast
								.optJSONObject(0).optJSONObject("Moon").optString(
										"Set")) ? DelimiterUtils.substringAfter(
						dailyWeatherForecast.optJSONObject(0).optJSONObject("Moon")
								.optString("Set"), "T").substring(0, 5) : "");

				setLabel("dayOrNight", curJson.optBoolean("IsDayTime", true) ? "d"
						: "n");

			} catch (Exception e2) {
			}

			try {
				if (curJson.optJSONObject("Temperature") != null) {
					// Current temperatures are rounded from each unit's own Value rather than
					// converted locally, unlike the daily temperatures.
					temperatureMetric = String.valueOf(Math.round(curJson
							.optJSONObject("Temperature").optJSONObject("Metric")
							.optDouble("Value")));

					temperatureImperial = String.valueOf(Math.round(curJson
							.optJSONObject("Temperature").optJSONObject("Imperial")
							.optDouble("Value")));

					setLabel("curTemp", useMetric ? temperatureMetric
							: temperatureImperial);
				}
			} catch (Exception e) {
			}

			try {
				if (curJson.optJSONObject("RealFeelTemperature") != null) {
					realFeelMetric = String.valueOf(Math
							.round(curJson.optJSONObject("RealFeelTemperature")
									.optJSONObject("Metric").optDouble("Value")));

					realFeelImperial = String.valueOf(Math.round(curJson
							.optJSONObject("RealFeelTemperature").optJSONObject(
									"Imperial").optDouble("Value")));

					setLabel("curRealFeel", useMetric ? realFeelMetric
							: realFeelImperial);
				}
			} catch (Exception e) {
			}
			try {
				if (curJson.optJSONObject("DewPoint") != null) {
					dewPointMetric = String.valueOf(Math.round(curJson
							.optJSONObject("DewPoint").optJSONObject("Metric")
							.optDouble("Value")));

					dewPointImperial = String.valueOf(Math.round(curJson
							.optJSONObject("DewPoint").optJSONObject("Imperial")
							.optDouble("Value")));

					setLabel("curDewPoint", useMetric ? dewPointMetric : dewPointImperial);
				}
			} catch (Exception e) {
			}

			setLabel("curCloudCover", curJson.optString("CloudCover"));
		} catch (Exception e) {
			// A failure in the current conditions skips the daily forecast
			Log.e(toString(), "Error on fill labels", e);
			System.gc();
			return;
		}

		try {
			Time time = new Time();

			for (int j = 1; j <= 15; j++) {

				// Day j reads array index j-1; a missing day is skipped, so its labels stay as
				// cleared above.
				JSONObject daily = dailyWeatherForecast.optJSONObject(j - 1);
				if (daily != null) {
					try {
						setLabel("EpochDate" + j, daily.optString("EpochDate"));
						setLabel("date" + j, DelimiterUtils.substringBefore(daily.optString("Date"),
								"T"));

						setLabel("RainProbability" + j,daily
								.optJSONObject("Day").optString(
										"RainProbability"));

						setLabel("moonIcon" + j, daily.optJSONObject("Moon").optString(
								"Age"));
						{
							String value = DelimiterUtils.substringAfter(daily
									.optJSONObject("Sun").optString("Rise"), "T");

							// The length check keeps a short or missing time from throwing, giving
							// "" instead of a partial time.
							setLabel("sunRise" + j, value.length() >= 5 ? value
									.substring(0, 5) : "");

							value = DelimiterUtils.substringAfter(daily.optJSONObject("Sun")
									.optString("Set"), "T");
							setLabel("sunSet" + j, value.length() >= 5 ? value
									.substring(0, 5) : "");

							value = DelimiterUtils.substringAfter(daily
									.optJSONObject("Moon").optString("Rise"), "T");
							setLabel("moonRise" + j, value.length() >= 5 ? value
									.substring(0, 5) : "");

							value = DelimiterUtils.substringAfter(daily.optJSONObject("Moon")
									.optString("Set"), "T");
							setLabel("moonSet" + j, value.length() >= 5 ? value
									.substring(0, 5) : "");
						}

						setLabel("dayText" + j, DateFormat.format("MM-dd",
								daily.optLong("EpochDate") * 1000)
								.toString());
						setLabel("dayNumb" + j, DateFormat.format("d",
								daily.optLong("EpochDate") * 1000).toString());
						setLabel("dayNumb0" + j, DateFormat.format("dd",
								daily.optLong("EpochDate") * 1000).toString());

						// Time is reused across days; weekDay and month index the fixed name
						// tables, independent of the device locale, while %A and %a give localised
						// names.
						time.set(daily.optLong("EpochDate") * 1000);

						setLabel("week" + j, time.format("%A"));
						setLabel("weekShort" + j, time.format("%a"));
						setLabel("weekEn" + j, weekdayNames[time.weekDay]);
						setLabel("weekEnShort" + j, weekdayShortNames[time.weekDay]);
						setLabel("weekCn" + j, weekdayCnNames[time.weekDay]);

						setLabel("month" + j, DateFormat.format("MM",
								daily.optLong("EpochDate") * 1000).toString());
						setLabel("monthText" + j, DateFormat.format("MMMM",
								daily.optLong("EpochDate") * 1000).toString());
						setLabel("monthEn" + j, monthNames[time.month]);
						setLabel("monthEnShort" + j, monthShortNames[time.month]);
						setLabel("monthCn" + j, monthCnNames[time.month]);

						setLabel("weatherText" + j, daily
								.optJSONObject("Day").optString("ShortPhrase"));
						setLabel("weatherDesc" + j, daily
								.optJSONObject("Day").optString("LongPhrase"));
						setLabel("simpleWeatherIcon" + j,
								getSimpleWeatherIconName(daily.optJSONObject("Day")
										.optInt("Icon"), true));
						setLabel("weatherIconNum" + j, daily
								.optJSONObject("Day").optString("Icon"));
						setLabel("weatherIcon" + j, getWeatherIconName(daily
								.optJSONObject("Day").optInt("Icon")));

						// Metric slots round the forecast value; the converted slot runs the same
						// value through toFahrenheit, so the daily values are read as Celsius.
						highTemps[j - 1] = String.valueOf(Math.round(daily
								.optJSONObject("Temperature").optJSONObject(
										"Maximum").optDouble("Value")));
						highTempsConverted[j - 1] = String.valueOf(toFahrenheit(daily
								.optJSONObject("Temperature").optJSONObject(
										"Maximum").optDouble("Value")));
						setLabel("highTemp" + j, useMetric ? highTemps[j - 1] : highTempsConverted[j - 1]);

						lowTemps[j - 1] = String.valueOf(Math.round(daily.optJSONObject(
								"Temperature").optJSONObject("Minimum")
								.optDouble("Value")));
						lowTempsConverted[j - 1] = String.valueOf(toFahrenheit(daily.optJSONObject(
									"Temperature").optJSONObject("Minimum")
									.optDouble("Value")));
						setLabel("lowTemp" + j, useMetric ? lowTemps[j - 1] : lowTempsConverted[j - 1]);

						highRealFeelTemps[j - 1] = String.valueOf(Math
								.round(daily.optJSONObject(
										"RealFeelTemperature").optJSONObject(
										"Maximum").optDouble("Value")));
						highRealFeelTempsConverted[j - 1] = String.valueOf(toFahrenheit(daily
								.optJSONObject("RealFeelTemperature")
								.optJSONObject("Maximum").optDouble("Value")));
						setLabel("highRealFeelTemp" + j, useMetric ? highRealFeelTemps[j - 1] : highRealFeelTempsConverted[j - 1]);

						lowRealFeelTemps[j - 1] = String.valueOf(Math
								.round(daily.optJSONObject(
										"RealFeelTemperature").optJSONObject(
										"Minimum").optDouble("Value")));
						lowRealFeelTempsConverted[j - 1] = String.valueOf(toFahrenheit(daily
								.optJSONObject("RealFeelTemperature")
								.optJSONObject("Minimum").optDouble("Value")));
						setLabel("lowRealFeelTemp" + j, useMetric ? lowRealFeelTemps[j - 1] : lowRealFeelTempsConverted[j - 1]);

						// windSpeedMetric    km/h
						// windSpeedImperial  mph
						double windSpeed =daily.optJSONObject(
								"Day").optJSONObject("Wind").optJSONObject(
								"Speed").optDouble("Value", 0);
						{
							windSpeeds[j - 1] = trimDecimal(String.valueOf(windSpeed));
							windSpeedsConverted[j - 1] = trimDecimal(String.valueOf(Math.round(windSpeed * 0.62137119)));
							setLabel("windSpeed" + j, useMetric ? windSpeeds[j - 1] : windSpeedsConverted[j - 1]);
							setLabel("windSpeedWithUnit" + j, useMetric ? windSpeeds[j - 1] + " " + getWindSpeedUnit() : windSpeedsConverted[j - 1] + " " + getWindSpeedUnit());
						}

						setLabel("windDirection" + j, daily
								.optJSONObject("Day").optJSONObject("Wind")
								.optJSONObject("Direction").optString(
										"Localized"));
						setLabel("windDirectionEn" + j,  daily
								.optJSONObject("Day").optJSONObject("Wind")
								.optJSONObject("Direction").optString(
										"English"));
						setLabel("windDirectionDegree" + j, daily
								.optJSONObject("Day").optJSONObject("Wind")
								.optJSONObject("Direction").optString(
										"Degrees"));
						
						
						{
							windSpeed = daily
							.optJSONObject("Day").optJSONObject("WindGust")
							.optJSONObject("Speed").optDouble("Value", 0);
							
							windGustSpeeds[j - 1] = trimDecimal(String.valueOf(windSpeed));
							windGustSpeedsConverted[j - 1] = trimDecimal(String.valueOf(Math.round(windSpeed * 0.62137119)));
							setLabel("windGustSpeed" + j, useMetric ? windGustSpeeds[j - 1] : windGustSpeedsConverted[j - 1]);
							setLabel("windGustSpeedWithUnit" + j, useMetric ? windGustSpeeds[j - 1] + " " + getWindSpeedUnit() : windGustSpeedsConverted[j - 1] + " " + getWindSpeedUnit());
						}
						
						setLabel("windGust" + j, daily
								.optJSONObject("Day").optJSONObject("WindGust")
								.optJSONObject("Direction").optString(
										"Localized"));
						
						// AirAndPollen is a list of named entries, so the UV value and category
						// are found by Name rather than by position.
						setLabel("UVindex" + j,findJsonValueByName(
								daily.optJSONArray("AirAndPollen"), "UVIndex"));
						setLabel("UVText" + j,findJsonCategoryByName(
								daily.optJSONArray("AirAndPollen"), "UVIndex"));

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
		}

		// Runs after both blocks, including when the daily loop fails, but not on the early
		// returns above.
		System.gc();
	}

	@Override
	public void prepareLabels() {
		// 尽快先取出天气数据
		loadWeatherData();

		setLabel("curWeatherIcon", "sun");
		setLabel("curWeatherIconNum", "1");
		setLabel("curSimpleWeatherIcon", "sun");
	}

	/**
	 * Drops every ".0" in the string, so "12.0" gives "12".
	 */
	public String trimDecimal(String value) {
		return value.replace(".0", "");
	}
	
	/**
	 * Does nothing until a city code exists; otherwise it passes the repository's cached payload
	 * for the city and language to fillLabels, logging and giving up on IOException.
	 */
	public void loadWeatherData() {

		if (textEquals("", this.cityCode))
			return;

		WeatherRepository repository = WeatherRepository.getInstance();
		String content = null;

		try {

			content = repository.getCachedData(this.cityCode, this.language);
			fillLabels(content);
			System.gc();
		} catch (IOException e) {
			Log.e("WeatherCoreTest", e.getMessage(), e);
			return;
		}

	}

	@Override
	public String getCoreName() {
		return "weatherCore";
	}
	
   	/**
   	 * Installs a fixed fallback city only when none is set, then requests a device location. With
   	 * a fix, the geoposition search gets "lat,lon"; without one, the IP lookup runs. Both lookups
   	 * run on a background thread.
   	 */
   	public void autoLocate(){
    	if(cityCode == null || "".equals(cityCode) ){
    		cityCode = "102255" ;
    		cityName = "GuangZhou";
    		displayCityName = "GuangZhou";
    		fullCityName = "China,GuangZhou";
    	}
    	
    	Location loc = requestLocation();
    	if(loc !=null){
    		fetchFromUrl(true, loc.getLatitude()+","+loc.getLongitude());
    	}else{
    		fetchFromUrl(false, null);
    	}

    }
	
	/**
	 * Writes the shared preferences that loadPreferences reads first; saveLabels writes the
	 * per-widget values that override them.
	 */
	public void saveSettings() {

		PreferenceUtil.putString(widget.getContext(),
				"accuweather.cityCode", cityCode);
		PreferenceUtil.putString(widget.getContext(),
				"accuweather.cityName", cityName);
		PreferenceUtil.putString(widget.getContext(),
				"accuweather.displayCityName", displayCityName);
		PreferenceUtil.putString(widget.getContext(),
				"accuweather.fullCityName", fullCityName);
		PreferenceUtil.putString(widget.getContext(),
				"accuweather.lang", language);
		PreferenceUtil.putBoolean(widget.getContext(),
				"accuweather.isMetric", useMetric);

	}

	/**
	 * Writes the per-widget values that loadPreferences reads through readValue after the
	 * preferences.
	 */
	public void saveLabels() {

		writeValue("cityCode", cityCode);
		writeValue("cityName", cityName);
		writeValue("displayCityName", displayCityName);
		writeValue("fullCityName", fullCityName);
		writeValue("lang", language);

		writeValue("isMetric", useMetric);

	}
	
	/**
	 * Fetches for the current city and language, fills labels, then broadcasts the
	 * weathercoreUpdated action and shows the pending toast. It skips everything while loading and
	 * re-checks after the fetch, since loading may start during it. An IOException logs and
	 * returns before the broadcast.
	 */
	public void fetchAndBroadcast() {
		if (!XWLib.isLoading) {

			int dataExpireTime = -1;

			// The flag is copied and cleared before the request, so it affects only this one fetch
			// even if a command sets it again meanwhile.
			boolean forceRefresh = this.forceRefresh;

			this.forceRefresh = false;

			// Offline, the expiry stays -1; online, it is cacheExpireTime. How the repository
			// reads either value is up to WeatherRepository.
			if (NetworkUtil.isConnected(getWidget().getContext())) {
				dataExpireTime = cacheExpireTime;
			}

			WeatherRepository repository = WeatherRepository
					.getInstance();
			String content;
			try {
				content = repository.getWeatherData(
						this.cityCode, this.language, dataExpireTime,
						forceRefresh);
				if(XWLib.isLoading){
					return;
				}
				Log.i(getClass().getSimpleName(), "getWeatherData");
				fillLabels(content);
				System.gc();
			} catch (IOException e) {
				Log.e("WeatherCoreTest", e.getMessage(), e);
				return;
			}

			// fire an intent
			Intent intent = new Intent();
			intent
					.setAction("com.veldavel.xanimateclock.weathercoreUpdated");

			if(widget!=null){
				widget.getContext().sendBroadcast(intent);
			}

			// Cleared before showing, so each !UpdateWeather yields at most one "updated" toast.
			if (this.showUpdatedToast) {
				this.showUpdatedToast = false;

				if (widget != null) {
					XWLib.showToast(widget.getContext().getResources().getString(
									R.string.weather_updated));
				}

			}

		}

	}
	

	
	/**
	 * Adds the city names and temperature unit to the base unit labels, and skips everything while
	 * XWLib.isLoading is set.
	 */
	@Override
	protected void updateUnitLabels() {
		if(!XWLib.isLoading){
			super.updateUnitLabels();
			setLabel("cityName", this.cityName);
			setLabel("fullCityName", this.fullCityName);
			setLabel("TempUnit", getTempUnit());
			setLabel("cityName", this.cityName);
		}
	}

	@Override
	public void clearLabels() {
		super.clearLabels();
	}

	
	/**
	 * Re-renders every unit-dependent label from the stored metric and imperial values without
	 * touching the network; handleCommand calls it after each unit change. Current conditions
	 * share one try, so one failure skips the rest of that group.
	 */
	public void updateDisplayedValues() {
		try {
			setLabel("TempUnit", getTempUnit());
			setLabel("WindSpeedUnit", getWindSpeedUnit());
			setLabel("PressureUnit", getPressureUnit());
			setLabel("VisibilityUnit", getVisibilityUnit());

			setLabel("curPressure", useMetric ? pressureMetric
					: pressureImperial);
			setLabel("curPressureWithUnit", (useMetric ? pressureMetric
					: pressureImperial)
					+ " " + getPressureUnit());

			setLabel("curWindSpeed",
					useMetric ? windSpeedMetric : windSpeedImperial);
			setLabel("curWindSpeedWithUnit",
					(useMetric ? windSpeedMetric : windSpeedImperial)
							+ " " + getWindSpeedUnit());

			setLabel("curVisibility",
					useMetric ? visibilityMetric : visibilityImperial);
			setLabel("curVisibilityWithUnit",
					(useMetric ? visibilityMetric : visibilityImperial)
							+ " " + getVisibilityUnit());

			setLabel("curTemp", useMetric ? temperatureMetric
					: temperatureImperial);
			setLabel("curRealFeel", useMetric ? realFeelMetric
					: realFeelImperial);
			setLabel("curDewPoint", useMetric ? dewPointMetric : dewPointImperial);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Day labels are numbered from 1, array slots from 0
		for (int j = 0; j <= 14; j++) {
			try {
				// Each day has its own try, so one failing day does not stop the remaining days
				// from being relabelled.
				setLabel("highTemp" + (j + 1), useMetric ? highTemps[j] : highTempsConverted[j]);
				setLabel("lowTemp" + (j + 1), useMetric ? lowTemps[j] : lowTempsConverted[j]);
				setLabel("highRealFeelTemp" + (j + 1), useMetric ? highRealFeelTemps[j] : highRealFeelTempsConverted[j]);
				setLabel("lowRealFeelTemp" + (j + 1), useMetric ? lowRealFeelTemps[j] : lowRealFeelTempsConverted[j]);
				setLabel("windSpeed" + (j + 1), useMetric ? windSpeeds[j] : windSpeedsConverted[j]);
				setLabel("windSpeedWithUnit" + (j + 1), useMetric ? windSpeeds[j] + " " + getWindSpeedUnit() : windSpeedsConverted[j]+ " " + getWindSpeedUnit());
				
				setLabel("windGustSpeed" + (j + 1), useMetric ? windGustSpeeds[j] : windGustSpeedsConverted[j]);
				setLabel("windGustSpeedWithUnit" + (j + 1), useMetric ? windGustSpeeds[j] + " " + getWindSpeedUnit() : windGustSpeedsConverted[j]+ " " + getWindSpeedUnit());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The four unit getters follow useMetric, so they must be read after it changes for labels to
	 * match the values.
	 */
	public String getTempUnit() {
		return useMetric ? "C" : "F";
	}

	public String getWindSpeedUnit() {
		return useMetric ? "km/h" : "mph";
	}

	public String getPressureUnit() {
		return useMetric ? "mb" : "inHg";
	}

	public String getVisibilityUnit() {
		return useMetric ? "km" : "mi";
	}

}
