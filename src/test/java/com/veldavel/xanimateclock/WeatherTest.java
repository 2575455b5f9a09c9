/*
 * Tests the weather core and its screens against a StubServer that serves JSON files from a
 * temporary folder, one per city code, plus a cities.txt list. setUp writes these files and passes
 * the server's url through the xanimateclock.server system property, which tearDown clears after
 * stopping the server. Each test stores a city in preferences, or none for the location test,
 * places widget 7 from a weather layout, and calls update(). update() runs the manager's pending
 * actions, then turns the main looper until a condition on the widget's texts holds.
 */
package com.veldavel.xanimateclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.veldavel.xanimateclock.app.WidgetBase;
import com.veldavel.xanimateclock.app.XWidgetManager;
import com.veldavel.xanimateclock.core.WeatherCore;
import com.veldavel.xanimateclock.util.PreferenceUtil;
import com.veldavel.xanimateclock.view.TextElement;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * A weather widget (city, temperature, three days) against the stub weather server: London and
 * Paris have data files, Berlin is found from a location fix.
 */
@RunWith(RobolectricTestRunner.class)
public class WeatherTest {
	/**
	 * JUnit creates this folder before each test and deletes it afterwards; the server's data
	 * lives in it.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private StubServer server;
	private Application app;
	private WidgetBase widget;

	@Before
	public void setUp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		app = RuntimeEnvironment.getApplication();
		File data = tmp.newFolder();
		// Files are named by city code. The arguments are the current °C and °F, the icon, the
		// text, and the daily minimum and maximum in °C.
		write(new File(data, "weather/328328.json"), 21.5, 70.7, 1, "Sunny", 14.2, 25.3);
		write(new File(data, "weather/623.json"), 9, 48.2, 12, "Rain", 4, 11);
		write(new File(data, "weather/178087.json"), -3, 26.6, 22, "Snow", -5, 0);
		// Searching for "par" matches Paris and Parma, the two results the Paris test waits for.
		// Berlin's entry is the city the location test expects to find.
		Files.write(new File(data, "weather/cities.txt").toPath(), ("623|Paris|France|48.857|2.341\n"
				+ "178087|Berlin|Germany|52.517|13.389\n328328|London|United Kingdom|51.507|-0.128\n"
				+ "214046|Parma|Italy|44.801|10.328\n").getBytes(StandardCharsets.UTF_8));
		server = new StubServer(data);
		server.start();
		// The server's address is set before any widget is placed, so the first update already
		// uses it.
		System.setProperty("xanimateclock.server", server.url());
	}

	@After
	public void tearDown() {
		server.stop();
		System.clearProperty("xanimateclock.server");
	}

	/**
	 * The weather server's answer for a city, updated 65 minutes ago, with 15 days alike: wind 10,
	 * gusts 30, and a moon that rises but does not set.
	 */
	private static void write(File f, double tempC, double tempF, int icon, String text, double minC, double maxC)
			throws Exception {
		// Times are epoch seconds. The observation time now - 3900 is 65 minutes old, which the
		// widget shows as updateMinutesAgo 65.
		long now = System.currentTimeMillis() / 1000;
		StringBuilder days = new StringBuilder();
		// Locale.ROOT keeps '.' as the decimal separator, so the JSON parses in any default
		// locale. The same range serves as Temperature and RealFeelTemperature for every day.
		String range = String.format(Locale.ROOT, "{\"Minimum\":{\"Value\":%s},\"Maximum\":{\"Value\":%s}}", minC, maxC);
		// Fifteen days starting now, 86400 s apart; the weather screen's forecast list is expected
		// to hold exactly these 15 rows.
		for (int i = 0; i < 15; i++)
			days.append(i > 0 ? "," : "").append(String.format(Locale.ROOT, "{\"EpochDate\":%d,\"Sun\":{},\"Moon\":{\"Rise\":\"2024-01-01T18:30:00\"},"
					+ "\"Day\":{\"Icon\":%d,\"Wind\":{\"Speed\":{\"Value\":10},\"Direction\":{}},"
					+ "\"WindGust\":{\"Speed\":{\"Value\":30},\"Direction\":{}}},\"Temperature\":%s,\"RealFeelTemperature\":%s}",
					now + i * 86400, icon, range, range));
		String temp = String.format(Locale.ROOT, "{\"Metric\":{\"Value\":%s},\"Imperial\":{\"Value\":%s}}", tempC, tempF);
		// The current conditions go under sk as a one-item array and the forecast under fc;
		// temperature and real feel share one value.
		String json = String.format(Locale.ROOT, "{\"sk\":[{\"EpochTime\":%d,\"Link\":\"https://weather.example/\",\"WeatherText\":\"%s\",\"WeatherIcon\":%d,"
				+ "\"Temperature\":%s,\"RealFeelTemperature\":%s,\"RelativeHumidity\":55,\"Wind\":{\"Direction\":"
				+ "{\"Localized\":\"NW\"},\"Speed\":{\"Metric\":{\"Value\":10},\"Imperial\":{\"Value\":6.2}}}}],"
				+ "\"fc\":{\"DailyForecasts\":[%s]}}", now - 3900, text, icon, temp, temp, days);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), json.getBytes(StandardCharsets.UTF_8));
	}

	/** Places widget 7 from a folder whose layout holds a weather core and six texts. */
	private WeatherCore placeWidget() throws Exception {
		// No text names a core, so each ${...} is resolved from weatherCore, the only core in the
		// window.
		File dir = new File(XWLib.getWidgetsDirectory(), "weather");
		dir.mkdirs();
		Files.write(new File(dir, "widget.xwl").toPath(), "<widget title=\"Weather\"/>".getBytes());
		Files.write(new File(dir, "main.xul").toPath(), ("<window width=\"200\" height=\"100\"><weatherCore/>"
				+ "<text id=\"city\" text=\"${cityName}\"/><text id=\"temp\" text=\"${curTemp}${TempUnit}\"/>"
				+ "<text id=\"d1\" text=\"${lowTemp1}/${highTemp1}\"/><text id=\"d2\" text=\"${lowTemp2}/${highTemp2}\"/>"
				+ "<text id=\"d3\" text=\"${lowTemp3}/${highTemp3}\"/>"
				+ "<text id=\"more\" text=\"${windGustSpeed1}|${updateMinutesAgo}|${dayOrNight}\"/></window>").getBytes());
		// The preferences are stored before createWidget, which gets only id 7 and a view name.
		app.getSharedPreferences("widget7", Context.MODE_PRIVATE).edit().putString("folderName", "weather")
				.putInt("boundWidth", 200).putInt("boundHeight", 100).commit();
		widget = XWidgetManager.getAppInstance().createWidget(7, "view");
		return (WeatherCore) widget.findCoreByName("weatherCore");
	}

	private String text(String id) {
		return ((TextElement) widget.findElementByName(id)).getDisplayText();
	}

	/** One pass of the widget service, then the main looper turns until the condition holds. */
	private void update(BooleanSupplier done) throws Exception {
		// Runs the widget service's queued work once; the result arrives later, hence the wait
		// that follows.
		XWidgetManager.getAppInstance().runPendingActions(app);
		waitFor(done);
	}

	private static void waitFor(BooleanSupplier done) throws Exception {
		// Polls up to 300 times, each time idling the main looper by 100 ms of fake time and
		// sleeping 20 ms of real time, about 6 s in all. The final assert fails the test if the
		// condition never held.
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			Thread.sleep(20);
		}
		assertTrue(done.getAsBoolean());
	}

	private void setCity(String code, String name, String fullName) {
		// Stores the code, short name and full name; the location test reads the code key back to
		// check the city found.
		PreferenceUtil.putString(app, "accuweather.cityCode", code);
		PreferenceUtil.putString(app, "accuweather.cityName", name);
		PreferenceUtil.putString(app, "accuweather.fullCityName", fullName);
	}

	@Test
	public void widgetShowsCelsiusThenFahrenheit() throws Exception {
		setCity("328328", "London", "United Kingdom,London");
		WeatherCore core = placeWidget();
		// Waiting for the third day's range means the forecast has arrived. Values are rounded:
		// 21.5 shows as 22, and 14.2/25.3 as 14/25.
		update(() -> "14/25".equals(text("d3")));
		assertEquals("London", text("city"));
		assertEquals("22C", text("temp"));
		assertEquals("14/25", text("d1"));
		assertEquals("14/25", text("d3"));
		// 30 is the first day's gust speed from the data, and 65 is the age of the update in
		// minutes.
		assertEquals("30|65|d", text("more"));

		// After !SwitchUnit the current value 70.7 °F shows as 71. Day 2's 14.2/25.3 °C become
		// 57.56/77.54 °F, shown as 58/78.
		XWLib.runCommandForTarget(widget, "weatherCore", "!SwitchUnit");
		assertEquals("71F", text("temp"));
		assertEquals("58/78", text("d2"));
		// The default of true means this holds only if the core stored false.
		assertFalse(core.readValue("isMetric", true));
	}

	@Test
	public void weatherPageOpensInAnotherBrowserWithoutTheStockOne() throws Exception {
		setCity("328328", "London", "United Kingdom,London");
		placeWidget();
		update(() -> "14/25".equals(text("d3")));
		// A browser activity is registered for https VIEW intents. checkActivities(true) makes
		// startActivity throw when no activity matches, so the open must resolve to this browser.
		ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Main");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
		IntentFilter pages = new IntentFilter(Intent.ACTION_VIEW);
		pages.addCategory(Intent.CATEGORY_DEFAULT);
		pages.addDataScheme("https");
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, pages);
		shadowOf(app).checkActivities(true);
		XWLib.runCommandForTarget(widget, "weatherCore", "!OpenWeatherWebPage");
		// The started intent carries the Link from the current conditions.
		assertEquals("https://weather.example/", shadowOf(app).getNextStartedActivity().getDataString());
	}

	@Test
	public void updateWithServerStoppedKeepsTheValuesAndSaysNothing() throws Exception {
		setCity("328328", "London", "United Kingdom,London");
		WeatherCore core = placeWidget();
		// lastRefreshTime > 0 marks the end of the first refresh.
		update(() -> core.lastRefreshTime > 0);
		// With the server stopped, the next update fails. start lets the wait detect that the core
		// has finished this new attempt.
		server.stop();
		int broadcasts = shadowOf(app).getBroadcastIntents().size();
		long start = System.currentTimeMillis();
		XWLib.runCommandForTarget(widget, "weatherCore", "!UpdateWeather");
		update(() -> core.lastRefreshTime >= start);
		assertEquals("22C", text("temp"));
		// The latest toast is the one for starting the update, no error toast follows, and no
		// broadcast is sent.
		assertEquals(app.getString(R.string.updateing_weather), ShadowToast.getTextOfLatestToast());
		assertEquals(broadcasts, shadowOf(app).getBroadcastIntents().size());
	}

	@Test
	@Config(qualifiers = "w411dp-h891dp")
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void weatherScreenChangesLocationToParis() throws Exception {
		setCity("328328", "London", "United Kingdom,London");
		WeatherCore core = placeWidget();
		update(() -> "14/25".equals(text("d3")));

		// !ShowSetting starts the weather screen, and its intent builds the activity.
		core.handleCommand(core, "!ShowSetting");
		Intent intent = shadowOf(app).getNextStartedActivity();
		XWeatherMainActivity main = Robolectric.buildActivity(XWeatherMainActivity.class, intent).setup().get();
		ListView days = (ListView) main.findViewById(R.id.lv_fc);
		// One forecast row for each of the 15 days in the data file.
		waitFor(() -> days.getAdapter().getCount() == 15);
		assertEquals("22", ((TextView) main.findViewById(R.id.current_temp)).getText().toString());
		assertEquals("United Kingdom,London", ((TextView) main.findViewById(R.id.text_city)).getText().toString());
		assertEquals("Updated 65 minutes ago", ((TextView) main.findViewById(R.id.txt_lastupdate)).getText().toString());
		// Each of these views must be laid out with a width above zero.
		for (int id : new int[] { R.id.current_icon, R.id.current_text, R.id.current_realfeel, R.id.current_humidity,
				R.id.current_wind })
			assertTrue(main.findViewById(id).getWidth() > 0);

		// locationClicked starts the change-location screen for a result, which receiveResult
		// hands back below.
		main.locationClicked(null);
		ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		XWeatherChangeLocationActivity change = Robolectric
				.buildActivity(XWeatherChangeLocationActivity.class, request.intent).setup().get();
		((EditText) change.findViewById(R.id.edtsearch)).setText("par");
		// "par" matches Paris and Parma, and Paris is listed first.
		change.dosearchClicked(null);
		ListView found = (ListView) change.findViewById(R.id.listView1);
		waitFor(() -> found.getAdapter().getCount() == 2);
		assertEquals("Paris", ((LocationItem) found.getAdapter().getItem(0)).name);
		// Picking a city finishes the search screen and sets the core's city code to 623 at once,
		// before the result reaches the main screen.
		found.performItemClick(null, 0, 0);
		assertTrue(change.isFinishing());
		assertEquals("623", core.cityCode);

		// Delivers the search screen's result to the main screen as if it had returned.
		shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(change).getResultIntent());
		TextView temp = (TextView) main.findViewById(R.id.current_temp);
		// The wait ends only when both the screen and the widget show Paris's data.
		update(() -> "9".equals(temp.getText().toString()) && "Paris".equals(text("city")));
		assertEquals("France,Paris", ((TextView) main.findViewById(R.id.text_city)).getText().toString());
		assertEquals("9C", text("temp"));
	}

	@Test
	public void widgetWithoutCityLocatesBerlin() throws Exception {
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// No city is stored, the GPS provider is enabled, and the fix lies closer to Berlin's
		// entry in cities.txt than to any other city.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(52.4);
		fix.setLongitude(13.5);
		fix.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(fix);

		placeWidget();
		update(() -> "-5/0".equals(text("d3")));
		assertEquals("-3C", text("temp"));
		assertEquals("Berlin", text("city"));
		// The located city's code is saved in preferences.
		assertEquals("178087", PreferenceUtil.getString(app, "accuweather.cityCode", ""));
	}
}
