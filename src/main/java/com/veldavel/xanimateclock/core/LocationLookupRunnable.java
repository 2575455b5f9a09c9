package com.veldavel.xanimateclock.core;

import com.veldavel.xanimateclock.util.NetworkUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns the answer of a location URL into the core's city, then fetches its weather. The IP lookup
 * answers "name|country|code"; the coordinate lookup an AccuWeather location (Key, LocalizedName,
 * Country.LocalizedName). Runs while no update of the core runs, so the weather of the city found
 * is the last one filled.
 */
public class LocationLookupRunnable implements Runnable {

	final WeatherCore core;
	final String url;
	final boolean isIpLookup;

	public LocationLookupRunnable(WeatherCore core, String url, boolean isIpLookup) {
		this.core = core;
		this.url = url;
		this.isIpLookup = isIpLookup;
	}

	@Override
	public void run() {
		String[] city = lookup(url, isIpLookup);
		if (city == null)
			return;
		synchronized (core) {
			core.cityName = city[0];
			core.displayCityName = city[0];
			core.fullCityName = city[1];
			core.cityCode = city[2];
			core.saveLabels();
			core.saveSettings();
			core.fetchAndBroadcast();
			core.refreshLabels();
		}
	}

	/**
	 * { name, "country,name", code }, or null when the lookup fails or finds no city.
	 */
	public static String[] lookup(String url, boolean isIpLookup) {
		String content = NetworkUtil.fetchString(url, 30);
		if (content == null)
			return null;
		if (isIpLookup) {
			String[] v = content.trim().split("\\|");
			if (v.length != 3 || "".equals(v[2]))
				return null;
			return new String[] { v[0], v[1] + "," + v[0], v[2] };
		}
		try {
			return parseLocation(new JSONObject(content));
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String[] parseLocation(JSONObject location) {
		String code = location.optString("Key");
		if ("".equals(code))
			return null;
		String name = location.optString("LocalizedName");
		JSONObject country = location.optJSONObject("Country");
		return new String[] { name, (country == null ? "" : country.optString("LocalizedName") + ",") + name, code };
	}
}
