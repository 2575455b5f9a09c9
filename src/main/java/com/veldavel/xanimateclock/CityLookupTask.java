/*
 * Runs twice. First it runs on a worker thread, where it fetches the cities and parses them into
 * its own list. Then it posts itself to the screen's handler, and on that second run the filled
 * list makes it copy the results into the screen and show them. All three kinds of lookup go
 * through add.
 */
package com.veldavel.xanimateclock;

import com.veldavel.xanimateclock.core.LocationLookupRunnable;
import com.veldavel.xanimateclock.core.WeatherCore;
import com.veldavel.xanimateclock.util.NetworkUtil;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Looks up cities for the location screen off the UI thread, then shows them in its result list
 * on its handler: a search by name (isDoSearch), the city at "latitude,longitude", or, with no
 * query, the city of this machine's address.
 */
public class CityLookupTask implements Runnable {

	final XWeatherChangeLocationActivity activity;
	final boolean isDoSearch;
	final String query;
	/**
	 * Null marks the fetching run. Once it is set, any later run of this instance only repeats the
	 * display step.
	 */
	private ArrayList items = null;

	public CityLookupTask(XWeatherChangeLocationActivity activity, boolean isDoSearch, String query) {
		this.activity = activity;
		this.isDoSearch = isDoSearch;
		this.query = query;
	}

	@Override
	public void run() {
		// Only the posted run reaches here, on the handler's thread, where the views may be
		// changed. The results list replaces the grid and the progress is dismissed.
		if (items != null) {
			activity.searchResults.clear();
			activity.searchResults.addAll(items);
			activity.resultAdapter.notifyDataSetChanged();
			activity.gridView.setVisibility(android.view.View.GONE);
			activity.searchResultList.setVisibility(android.view.View.VISIBLE);
			activity.dismissProgress();
			return;
		}
		// The list is set before the fetch. A failed or empty lookup still posts back, shows an
		// empty result list and dismisses the progress.
		items = new ArrayList();
		try {
			if (isDoSearch) {
				// The query has "+" for its spaces already.
				String content = NetworkUtil.fetchString(
						"http://api.accuweather.com/locations/v1/cities/search.json?q="
								+ URLEncoder.encode(query, "UTF-8").replace("%2B", "+")
								+ "&apikey=YOUR_ACCUWEATHER_API_KEY&language=" + activity.searchLanguage, 30);
				if (content != null) {
					// The raw results also stay on the activity. Each element is parsed into a
					// city, if there is one.
					activity.resultArray = new JSONArray(content);
					for (int i = 0; i < activity.resultArray.length(); i++)
						add(LocationLookupRunnable.parseLocation(activity.resultArray.getJSONObject(i)));
				}
			} else if (query != null) {
				WeatherCore core = (WeatherCore) activity.getCommandHandler();
				String content = NetworkUtil.fetchString(
						"http://api.accuweather.com/locations/v1/cities/geoposition/search.json?q=" + query
								+ "&details=true&apikey=YOUR_ACCUWEATHER_API_KEY&language="
								+ (core != null ? core.language : activity.defaultLanguage), 30);
				if (content != null) {
					activity.resultJson = new JSONObject(content);
					add(LocationLookupRunnable.parseLocation(activity.resultJson));
				}
			} else {
				add(LocationLookupRunnable.lookup(XWLib.isChineseLocale() ? "http://cn.mirror.example/weather/ip.php"
						: "http://www.primary.example/weather/ip.php", true));
			}
		} catch (Exception e) {
			// A failure in fetching or parsing keeps whatever was added so far. The post below
			// still runs.
			e.printStackTrace();
		}
		activity.handler.post(this);
	}

	private void add(String[] city) {
		// A null result adds no row. Otherwise index 0 is the name, index 1 the full name and
		// index 2 the code.
		if (city != null)
			items.add(new LocationItem(city[0], city[1], city[2]));
	}
}
