package com.veldavel.xanimateclock.core.data;

import com.veldavel.xanimateclock.XWLib;
import com.veldavel.xanimateclock.util.FileUtil;
import com.veldavel.xanimateclock.util.NetworkUtil;
import com.veldavel.xanimateclock.util.TextUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLEncoder;

/**
 * Weather answers of the weather server ("sk": current conditions, "fc": daily forecast), one per
 * city code and language, kept as files in the app's cache folder; a file's time is the time of
 * its fetch.
 */
public class WeatherRepository {

	private static WeatherRepository instance;

	public static synchronized WeatherRepository getInstance() {
		if (instance == null)
			instance = new WeatherRepository();
		return instance;
	}

	private File getCacheFile(String cityCode, String language) {
		return new File(XWLib.getInstance().getCacheDir(), "weather/" + cityCode + "_" + language + ".json");
	}

	/**
	 * The answer stored for this city and language whatever its age, or null when there is none.
	 */
	public String getCachedData(String cityCode, String language) throws IOException {
		File f = getCacheFile(cityCode, language);
		if (!f.exists())
			return null;
		return TextUtil.readStreamText(new FileInputStream(f));
	}

	/**
	 * The stored answer while it is younger than expireMinutes (a negative value: any age), else
	 * a new one from the server, stored. When the fetch fails, IOException.
	 */
	public synchronized String getWeatherData(String cityCode, String language, int expireMinutes,
			boolean forceRefresh) throws IOException {
		File f = getCacheFile(cityCode, language);
		if (!forceRefresh && f.exists() && (expireMinutes < 0
				|| System.currentTimeMillis() - f.lastModified() < expireMinutes * 60 * 1000L))
			return getCachedData(cityCode, language);

		String host = XWLib.isChineseLocale() ? "cn.mirror.example" : "www.primary.example";
		String content = NetworkUtil.fetchString("http://" + host + "/weather/weather.php?code="
				+ URLEncoder.encode(cityCode, "UTF-8") + "&lang=" + URLEncoder.encode(language, "UTF-8"), 30);
		if (content == null)
			throw new IOException("No weather data for " + cityCode + " (" + language + ")");
		FileUtil.saveText(content, f.getParent(), f.getName());
		return content;
	}
}
