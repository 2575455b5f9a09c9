/*
 * Stand-in for the weather hosts the app talks to (api.accuweather.com and the vendor's weather
 * server www.primary.example / cn.mirror.example), for StubServer (requests arrive as
 * "/<host>/<path>?<query>", see NetworkUtil). Every answer comes from the files of
 * <dataDir>/weather/; a missing file, or no city found, is answered 404:
 * - /<vendor host>/weather/weather.php?code=<city code>&lang=<lang>: the file <code>.json, the
 *   weather server's answer for that city ("sk": current conditions, "fc.DailyForecasts").
 * - /<vendor host>/weather/ip.php: the file ipcity.txt, the city of this machine as
 *   "name|country|code".
 * - /api.accuweather.com/locations/v1/cities/search.json?q=<text>: the cities of cities.txt (a
 *   line each, "code|name|country|latitude|longitude") whose name starts with the text, as a
 *   JSON array of AccuWeather locations.
 * - /api.accuweather.com/locations/v1/cities/geoposition/search.json?q=<lat>,<lon>: the nearest
 *   city of cities.txt, as one AccuWeather location.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class WeatherHandler implements HttpHandler {

	private final File dir;

	WeatherHandler(File dataDir) {
		this.dir = new File(dataDir, "weather");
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
			String[] c = ll.length == 2 ? nearest(Double.parseDouble(ll[0]), Double.parseDouble(ll[1])) : null;
			if (c != null)
				body = city(c);
		} else if (path.endsWith("/cities/search.json")) {
			String text = String.valueOf(q.get("q")).toLowerCase(Locale.ROOT);
			StringBuilder sb = new StringBuilder("[");
			for (String[] c : cities())
				if (text.length() > 0 && c[1].toLowerCase(Locale.ROOT).startsWith(text))
					sb.append(sb.length() > 1 ? "," : "").append(city(c));
			body = sb.append("]").toString();
		} else if (path.endsWith("/weather/ip.php")) {
			body = read("ipcity.txt");
			type = "text/plain";
		} else if (path.endsWith("/weather/weather.php")) {
			body = read(new File(String.valueOf(q.get("code"))).getName() + ".json");
		}
		StubServer.send(ex, body == null ? 404 : 200, type + "; charset=utf-8",
				(body == null ? "not found" : body).getBytes(StandardCharsets.UTF_8));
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

	/** The text of a file of the weather folder, null when there is none. */
	String read(String name) throws IOException {
		File f = new File(dir, name);
		return f.isFile() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : null;
	}

	/** The lines of cities.txt: code, name, country, latitude, longitude. */
	List<String[]> cities() throws IOException {
		List<String[]> list = new ArrayList<>();
		String text = read("cities.txt");
		if (text != null)
			for (String line : text.split("\n"))
				if (line.trim().length() > 0)
					list.add(line.trim().split("\\|"));
		return list;
	}

	String[] nearest(double lat, double lon) throws IOException {
		String[] best = null;
		double bestD = Double.MAX_VALUE;
		for (String[] c : cities()) {
			double dLat = Double.parseDouble(c[3]) - lat, dLon = Double.parseDouble(c[4]) - lon;
			double d = dLat * dLat + dLon * dLon;
			if (d < bestD) {
				bestD = d;
				best = c;
			}
		}
		return best;
	}

	static String quote(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	static String city(String[] c) {
		return "{\"Key\":" + quote(c[0]) + ",\"LocalizedName\":" + quote(c[1]) + ",\"Country\":{\"LocalizedName\":"
				+ quote(c[2]) + "},\"GeoPosition\":{\"Latitude\":" + c[3] + ",\"Longitude\":" + c[4] + "}}";
	}
}
