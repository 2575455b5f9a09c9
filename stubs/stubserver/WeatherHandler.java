/*
 * Stand-in for the weather hosts the app talks to (api.accuweather.com and the vendor's weather
 * server www.primary.example / cn.mirror.example), for StubServer (requests arrive as
 * "/<host>/<path>?<query>", see NetworkUtil):
 * - /<vendor host>/weather/weather.php?code=<city code>&lang=<lang>: current conditions ("sk") and
 *   the daily forecast ("fc.DailyForecasts") built from the data file <dataDir>/weather/<code>.txt:
 *   first line "tempC|realFeelC|humidity|windKmh|windDirection|icon|text", then one line per day
 *   "maxC|minC|icon|text|rainProbability" (day 1 is today). No file: 404.
 * - /<vendor host>/weather/ip.php: the city of this machine as "name|country|code"; the code is
 *   read from <dataDir>/weather/ipcity.txt, London when there is no such file.
 * - /api.accuweather.com/locations/v1/cities/search.json?q=<text>: the cities of the list below
 *   whose name starts with the text, as a JSON array of AccuWeather locations.
 * - /api.accuweather.com/locations/v1/cities/geoposition/search.json?q=<lat>,<lon>: the nearest
 *   city of that list, as one AccuWeather location.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class WeatherHandler implements HttpHandler {

	/** code, name, country, latitude, longitude */
	static final String[][] CITIES = {
			{ "623", "Paris", "France", "48.857", "2.341" },
			{ "178087", "Berlin", "Germany", "52.517", "13.389" },
			{ "328328", "London", "United Kingdom", "51.507", "-0.128" },
			{ "349727", "New York", "United States", "40.713", "-74.006" },
			{ "226396", "Tokyo", "Japan", "35.690", "139.692" },
			{ "101924", "Beijing", "China", "39.905", "116.391" },
			{ "102255", "Guangzhou", "China", "23.129", "113.264" },
			{ "214046", "Parma", "Italy", "44.801", "10.328" },
			{ "294021", "Moscow", "Russia", "55.756", "37.617" },
			{ "22889", "Sydney", "Australia", "-33.869", "151.209" } };

	private final File dataDir;

	WeatherHandler(File dataDir) {
		this.dataDir = dataDir;
	}

	public static void register(HttpServer server, File dataDir) {
		WeatherHandler h = new WeatherHandler(dataDir);
		server.createContext("/api.accuweather.com/locations/v1/cities/", h);
		server.createContext("/www.primary.example/weather/", h);
		server.createContext("/cn.mirror.example/weather/", h);
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map q = query(ex.getRequestURI().getRawQuery());
		String body = null;
		String type = "application/json";
		if (path.endsWith("/geoposition/search.json")) {
			String[] ll = String.valueOf(q.get("q")).split(",");
			if (ll.length == 2)
				body = city(nearest(Double.parseDouble(ll[0]), Double.parseDouble(ll[1])));
		} else if (path.endsWith("/cities/search.json")) {
			String text = String.valueOf(q.get("q")).toLowerCase(Locale.ROOT);
			StringBuilder sb = new StringBuilder("[");
			for (String[] c : CITIES)
				if (text.length() > 0 && c[1].toLowerCase(Locale.ROOT).startsWith(text))
					sb.append(sb.length() > 1 ? "," : "").append(city(c));
			body = sb.append("]").toString();
		} else if (path.endsWith("/weather/ip.php")) {
			File f = new File(dataDir, "weather/ipcity.txt");
			String code = f.exists() ? read(f).get(0).trim() : "328328";
			for (String[] c : CITIES)
				if (c[0].equals(code))
					body = c[1] + "|" + c[2] + "|" + c[0];
			type = "text/plain";
		} else if (path.endsWith("/weather/weather.php")) {
			File f = new File(dataDir, "weather/" + new File(String.valueOf(q.get("code"))).getName() + ".txt");
			if (f.exists())
				body = weather(read(f));
		}
		byte[] out = (body == null ? "not found" : body).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		ex.sendResponseHeaders(body == null ? 404 : 200, out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	static Map query(String raw) {
		Map m = new HashMap();
		if (raw != null)
			for (String p : raw.split("&")) {
				int i = p.indexOf('=');
				if (i > 0)
					m.put(p.substring(0, i), URLDecoder.decode(p.substring(i + 1), StandardCharsets.UTF_8));
			}
		return m;
	}

	static List<String> read(File f) throws IOException {
		return Files.readAllLines(f.toPath(), StandardCharsets.UTF_8);
	}

	static String[] nearest(double lat, double lon) {
		String[] best = null;
		double bestD = Double.MAX_VALUE;
		for (String[] c : CITIES) {
			double dLat = Double.parseDouble(c[3]) - lat, dLon = Double.parseDouble(c[4]) - lon;
			double d = dLat * dLat + dLon * dLon;
			if (d < bestD) {
				bestD = d;
				best = c;
			}
		}
		return best;
	}

	static String str(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	static String city(String[] c) {
		return "{\"Version\":1,\"Key\":" + str(c[0]) + ",\"Type\":\"City\",\"LocalizedName\":" + str(c[1])
				+ ",\"EnglishName\":" + str(c[1]) + ",\"Country\":{\"LocalizedName\":" + str(c[2])
				+ ",\"EnglishName\":" + str(c[2]) + "},\"GeoPosition\":{\"Latitude\":" + c[3]
				+ ",\"Longitude\":" + c[4] + "}}";
	}

	static String unitPair(double metric, double imperial, String mUnit, String iUnit) {
		return "{\"Metric\":{\"Value\":" + metric + ",\"Unit\":" + str(mUnit) + "},\"Imperial\":{\"Value\":"
				+ Math.round(imperial * 10) / 10.0 + ",\"Unit\":" + str(iUnit) + "}}";
	}

	static double f(double c) {
		return 32 + c * 1.8;
	}

	static String iso(java.text.SimpleDateFormat fmt, long ms) {
		return fmt.format(new java.util.Date(ms)).replaceFirst("(\\d\\d)(\\d\\d)$", "$1:$2");
	}

	static String weather(List<String> lines) {
		String[] cur = lines.get(0).split("\\|");
		long now = System.currentTimeMillis();
		double t = Double.parseDouble(cur[0]), rf = Double.parseDouble(cur[1]), wind = Double.parseDouble(cur[3]);
		String windJson = "{\"Degrees\":0,\"Localized\":" + str(cur[4]) + ",\"English\":" + str(cur[4]) + "}";
		StringBuilder sb = new StringBuilder("{\"sk\":[{");
		sb.append("\"EpochTime\":").append(now / 1000 - 300)
				.append(",\"WeatherText\":").append(str(cur[6]))
				.append(",\"WeatherIcon\":").append(cur[5])
				.append(",\"IsDayTime\":true")
				.append(",\"Temperature\":").append(unitPair(t, f(t), "C", "F"))
				.append(",\"RealFeelTemperature\":").append(unitPair(rf, f(rf), "C", "F"))
				.append(",\"RelativeHumidity\":").append(cur[2])
				.append(",\"Wind\":{\"Direction\":").append(windJson)
				.append(",\"Speed\":").append(unitPair(wind, wind * 0.62137119, "km/h", "mi/h")).append("}")
				.append(",\"Link\":\"http://www.accuweather.com/\"}]");
		java.text.SimpleDateFormat fmt = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ROOT);
		fmt.setTimeZone(TimeZone.getDefault());
		long day0 = now - (now + TimeZone.getDefault().getOffset(now)) % 86400000L + 7 * 3600000L
				- TimeZone.getDefault().getOffset(now);
		sb.append(",\"fc\":{\"DailyForecasts\":[");
		for (int i = 1; i < lines.size(); i++) {
			String[] d = lines.get(i).split("\\|");
			if (d.length < 5)
				continue;
			long date = day0 + (i - 1) * 86400000L;
			String minMax = "{\"Minimum\":{\"Value\":" + d[1] + ",\"Unit\":\"C\"},\"Maximum\":{\"Value\":" + d[0]
					+ ",\"Unit\":\"C\"}}";
			String dayWind = "{\"Speed\":{\"Value\":" + wind + ",\"Unit\":\"km/h\"},\"Direction\":" + windJson + "}";
			sb.append(i > 1 ? "," : "").append("{\"Date\":").append(str(iso(fmt, date)))
					.append(",\"EpochDate\":").append(date / 1000)
					.append(",\"Sun\":{\"Rise\":").append(str(iso(fmt, date + 3600000L)))
					.append(",\"Set\":").append(str(iso(fmt, date + 10 * 3600000L))).append("}")
					.append(",\"Moon\":{\"Rise\":").append(str(iso(fmt, date + 5 * 3600000L)))
					.append(",\"Set\":").append(str(iso(fmt, date + 16 * 3600000L)))
					.append(",\"Age\":").append((i * 3) % 30).append("}")
					.append(",\"Temperature\":").append(minMax)
					.append(",\"RealFeelTemperature\":").append(minMax)
					.append(",\"AirAndPollen\":[{\"Name\":\"UVIndex\",\"Value\":3,\"Category\":\"Moderate\"}]")
					.append(",\"Day\":{\"Icon\":").append(d[2])
					.append(",\"ShortPhrase\":").append(str(d[3]))
					.append(",\"LongPhrase\":").append(str(d[3]))
					.append(",\"RainProbability\":").append(d[4])
					.append(",\"Wind\":").append(dayWind)
					.append(",\"WindGust\":").append(dayWind).append("}}");
		}
		return sb.append("]}}").toString();
	}
}
