/*
 * Tests six system cores by building one widget per test from LAYOUT and reading each text's
 * display string split at '|'. setUp marks the shadow external storage as mounted and fills its
 * DCIM/Camera folder with three picture files and one text file, which the photo album core reads.
 * widget() writes the layout folder and stores the widget's preferences before asking
 * XWidgetManager to create it, so the preferences must be saved first. The tests then drive
 * shadows of the traffic counters, activity manager, battery broadcast and clock. They run core
 * commands with XWLib.runCommandForTarget and check the texts or the intents started.
 */
package com.veldavel.xanimateclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;

import com.veldavel.xanimateclock.app.WidgetBase;
import com.veldavel.xanimateclock.app.XWidgetManager;
import com.veldavel.xanimateclock.core.CommandHandler;
import com.veldavel.xanimateclock.view.TextElement;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowTrafficStats;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * One widget with a text for each system core's values; its commands; the battery broadcast; the
 * clock's time-zone screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SystemCoresTest {

	/**
	 * Each core is declared once in the window, and each text names its core, so a value such as
	 * ${Percent}, which several cores know, is taken from the core given. The fields of each text
	 * are joined by '|' so text() can split them back in order.
	 */
	static final String LAYOUT = "<window width='200' height='200'>"
			+ "<cpuCore/><ramCore/><batteryCore/><netMonitorCore/><photoAlbumCore/><clockCore/>"
			+ "<text id='cpu' core='cpuCore' text='${CPUName}|${CPUSpeed}|${Percent}|${Tenth}'/>"
			+ "<text id='ram' core='ramCore' text='${MemoryTotal}|${MemoryAvail}|${Percent}'/>"
			+ "<text id='bat' core='batteryCore' text='${Percent}|${Tenth}|${Status}|${isCharging}'/>"
			+ "<text id='net' core='netMonitorCore' text='${NetInSpeed}|${NetOutSpeed}'/>"
			+ "<text id='photo' core='photoAlbumCore' text='${FileName}'/>"
			+ "<text id='clock' core='clockCore' text='${Hour24}|${TimeZoneName}'/>"
			+ "</window>";

	private Application app;
	private File camera;
	/**
	 * Paths of the three picture files, kept in a raw List, so items are cast to String where they
	 * are read. The tests check that any shown file name is one of these.
	 */
	private List pictures;

	@Before
	public void setUp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		app = RuntimeEnvironment.getApplication();
		camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
		camera.mkdirs();
		// b.PNG and c.jpeg differ from a.jpg in case and extension; the tests expect each of the
		// three to count as a picture, while notes.txt, written below, is never among them.
		pictures = Arrays.asList(new String[] { new File(camera, "a.jpg").getPath(),
				new File(camera, "b.PNG").getPath(), new File(camera, "c.jpeg").getPath() });
		for (int i = 0; i < pictures.size(); i++)
			write(new File((String) pictures.get(i)), "x");
		write(new File(camera, "notes.txt"), "not a picture");
	}

	/**
	 * Creates or overwrites f with text, using the platform's default charset.
	 */
	static void write(File f, String text) throws Exception {
		FileWriter w = new FileWriter(f);
		w.write(text);
		w.close();
	}

	/** A widget placed with the id, made from a folder of the layout, as XWidgetService does it. */
	private WidgetBase widget(int id) throws Exception {
		// Each test passes its own id, so the folder system<id> and the preference file widget<id>
		// do not clash between tests.
		File dir = new File(XWLib.getWidgetsDirectory(), "system" + id);
		dir.mkdirs();
		write(new File(dir, "widget.xwl"), "<widget title='System'/>");
		write(new File(dir, "main.xul"), LAYOUT);
		// createWidget is given only the id and a view name, so the folder and bounds reach it
		// through this file; commit() stores them synchronously before the call.
		app.getSharedPreferences("widget" + id, Context.MODE_PRIVATE).edit()
				.putString("folderName", dir.getName()).putInt("boundWidth", 200)
				.putInt("boundHeight", 200).commit();
		WidgetBase w = XWidgetManager.getInstance(app).createWidget(id, "view" + id);
		// Runs the main looper's pending tasks so work posted during creation has finished before
		// any text is read.
		ShadowLooper.idleMainLooper();
		return w;
	}

	/**
	 * Splits the display text at each '|'. The -1 limit keeps trailing empty fields, so an empty
	 * last value still yields an entry and indexes stay aligned with LAYOUT.
	 */
	static String[] text(WidgetBase w, String name) {
		return ((TextElement) w.findElementByName(name)).getDisplayText().split("\\|", -1);
	}

	@Test
	public void eachCoreShowsItsValuesInItsText() throws Exception {
		WidgetBase w = widget(51);
		String[] cpu = text(w, "cpu");
		// The CPU name must be non-empty, whatever the host provides.
		assertTrue(cpu[0].length() > 0);
		// no cpufreq file to read here: the speed keeps its "N/A"
		if (!new File("/system/bin/cat").exists())
			assertEquals("N/A", cpu[1]);
		int percent = Integer.parseInt(cpu[2]);
		assertTrue(percent >= 0 && percent <= 100);
		// The tenth follows from the percent: 0 stays 0, 1 to 19 give 1, and anything higher gives
		// percent / 10. For example, 7 gives max(1, 0) = 1 and 42 gives 4.
		assertEquals(percent == 0 ? 0 : Math.max(1, percent / 10), Integer.parseInt(cpu[3]));

		// The RAM total is checked against the host's own /proc/meminfo: the second field of the
		// first line, in kB, divided by 1024 gives MB, so 16384000 kB shows as 16000.
		BufferedReader r = new BufferedReader(new FileReader("/proc/meminfo"));
		String total = r.readLine().split("\\s+")[1];
		r.close();
		assertEquals(String.valueOf(Integer.parseInt(total) / 1024), text(w, "ram")[0]);

		// Before any traffic counter changes, both speeds read 0B.
		assertEquals("0B|0B", ((TextElement) w.findElementByName("net")).getDisplayText());
		assertTrue(pictures.contains(text(w, "photo")[0]));
	}

	@Test
	public void netSpeedFollowsTheTrafficCounters() throws Exception {
		WidgetBase w = widget(52);
		TextElement net = (TextElement) w.findElementByName("net");
		// The counters are set to a known baseline, and the clock moves an hour so the next
		// reading starts a fresh interval.
		setCounter("totalRxBytes", 1000);
		setCounter("totalTxBytes", 1000);
		ShadowSystemClock.advanceBy(Duration.ofHours(1));
		net.getDisplayText();
		// Two seconds after the baseline, 8192 bytes received and 1024 sent give 4096 and 512
		// bytes per second, shown as 4.0KB and 512B.
		setCounter("totalRxBytes", 1000 + 8192);
		setCounter("totalTxBytes", 1000 + 1024);
		ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
		assertEquals("4.0KB|512B", net.getDisplayText());
		// within a second the last speed stays
		setCounter("totalRxBytes", 100000);
		// With no clock advance, the larger receive counter must not change the stored speeds.
		assertEquals("4.0KB|512B", net.getDisplayText());
	}

	/**
	 * Writes a static int field of ShadowTrafficStats by reflection; the name must match a field
	 * declared in that class, or getDeclaredField throws NoSuchFieldException.
	 */
	private static void setCounter(String name, int value) throws Exception {
		Field f = ShadowTrafficStats.class.getDeclaredField(name);
		f.setAccessible(true);
		f.setInt(null, value);
	}

	@Test
	public void clearMemoryShowsZerosKillsBackgroundAppsThenTheMegabytesFreed() throws Exception {
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		// A cached process of another package is the background app that !ClearMemory is expected
		// to kill.
		ActivityManager.RunningAppProcessInfo other = new ActivityManager.RunningAppProcessInfo(
				"com.other.app", 1234, new String[] { "com.other.app" });
		other.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf(am).setProcesses(Arrays.asList(other));
		// Available memory starts at 500 MB, which the second field of the ram text shows.
		setAvailMb(am, 500);
		WidgetBase w = widget(53);
		assertEquals("500", text(w, "ram")[1]);

		XWLib.runCommandForTarget(w, "ramCore", "!ClearMemory");
		// Right after the command, all three ram fields read 0, before any freed amount is known.
		assertEquals("0|0|0", ((TextElement) w.findElementByName("ram")).getDisplayText());
		// Available memory rises to 700 MB before the looper runs the delayed work: 100 ms of idle
		// time, then any tasks still queued.
		setAvailMb(am, 700);
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		ShadowLooper.idleMainLooper();
		assertEquals("com.other.app", shadowOf(am).getBackgroundPackage());
		assertEquals("700", text(w, "ram")[1]);
		// The freed amount is the difference of the two readings: 700 - 500 = 200 MB.
		assertEquals("200 MB of memory freed", ShadowToast.getTextOfLatestToast());
	}

	private static void setAvailMb(ActivityManager am, int mb) {
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		// availMem is in bytes, so mb is widened to long before multiplying; 500 gives 524288000.
		info.availMem = mb * 1024L * 1024L;
		shadowOf(am).setMemoryInfo(info);
	}

	@Test
	public void photoAlbumCommands() throws Exception {
		WidgetBase w = widget(54);
		XWLib.runCommandForTarget(w, "photoAlbumCore", "!Next");
		assertTrue(pictures.contains(text(w, "photo")[0]));

		CommandHandler album = w.findCoreByName("photoAlbumCore");
		XWLib.runCommandForTarget(w, "photoAlbumCore", "!Stop");
		// !Stop and !Play switch the album core's enabled flag off and on.
		assertFalse(album.isEnabled());
		XWLib.runCommandForTarget(w, "photoAlbumCore", "!Play");
		assertTrue(album.isEnabled());

		XWLib.runCommandForTarget(w, "photoAlbumCore", "!OpenPhoto");
		Intent view = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("image/*", view.getType());
		assertTrue(pictures.contains(view.getData().getPath()));

		// a new picture is seen only after !RefreshFiles
		for (int i = 0; i < pictures.size(); i++)
			new File((String) pictures.get(i)).delete();
		// With the three old pictures deleted, d.jpg is the only picture left, so after the
		// refresh the shown name must be its path.
		write(new File(camera, "d.jpg"), "x");
		XWLib.runCommandForTarget(w, "photoAlbumCore", "!RefreshFiles");
		assertEquals(new File(camera, "d.jpg").getPath(), text(w, "photo")[0]);
	}

	@Test
	public void batteryBroadcastAt42Reads42() throws Exception {
		WidgetBase w = widget(55);
		// Level 42 on a scale of 100 gives Percent 42 and Tenth 4. With AC plugged in, isCharging
		// reads true, and Status is expected to read offline.
		app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 42)
				.putExtra(BatteryManager.EXTRA_SCALE, 100)
				.putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC));
		// The broadcast reaches its receiver through the main looper, which must be idled before
		// the text is read.
		ShadowLooper.idleMainLooper();
		assertEquals("42|4|offline|true", ((TextElement) w.findElementByName("bat")).getDisplayText());
	}

	@Test
	public void timeZoneScreenMovesTheClockByEightHoursAndShowsTheName() throws Exception {
		WidgetBase w = widget(56);
		// The hour before the change, used for the expected value after it.
		int hour = Integer.parseInt(text(w, "clock")[0]);
		XWLib.runCommandForTarget(w, "clockCore", "!TimeZoneSettings");
		// The intent that !TimeZoneSettings started builds the screen, so the screen knows which
		// clock core to set.
		Intent intent = shadowOf(app).getNextStartedActivity();
		XWTimeZoneSelectActivity screen = Robolectric
				.buildActivity(XWTimeZoneSelectActivity.class, intent).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.timezone_listView);
		// The adapter arrives after background work. The loop polls up to 200 times, 10 ms apart,
		// and idles the looper so work posted from there is applied.
		for (int i = 0; i < 200 && list.getAdapter() == null; i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		long now = System.currentTimeMillis();
		int local = TimeZone.getDefault().getOffset(now);
		int pick = -1;
		// Picks the first zone whose current offset differs from the default zone's by exactly 8
		// hours, in either direction; the loop stops at the first match.
		for (int i = 0; i < list.getAdapter().getCount() && pick < 0; i++) {
			Map zone = (Map) list.getAdapter().getItem(i);
			int diff = TimeZone.getTimeZone((String) zone.get("id")).getOffset(now) - local;
			if (Math.abs(diff) == 8 * 3600000)
				pick = i;
		}
		Map zone = (Map) list.getAdapter().getItem(pick);
		// diff keeps its sign, for example -28800000 ms for a zone 8 hours behind.
		int diff = TimeZone.getTimeZone((String) zone.get("id")).getOffset(now) - local;
		list.performItemClick(null, pick, pick);
		EditText name = (EditText) screen.findViewById(R.id.edit_zoneName);
		String city = (String) zone.get("name");
		// Clicking a zone fills the name field with the part of its display name between the first
		// '(' and the first ')': a name "X (Y)" gives "Y".
		assertEquals(city.substring(city.indexOf('(') + 1, city.indexOf(')')), name.getText().toString());
		name.setText("Far office");
		// Done stores the picked zone and the typed name, then closes the screen.
		screen.findViewById(R.id.buttonDone).performClick();
		assertTrue(screen.isFinishing());

		String[] clock = text(w, "clock");
		int moved = Integer.parseInt(clock[0]);
		// the minute may turn over an hour between the two readings
		int expected = (hour + diff / 3600000 + 24) % 24;
		assertTrue(clock[0], moved == expected || moved == (expected + 1) % 24);
		assertEquals("Far office", clock[1]);

		// opened for no clock core, the screen closes
		assertTrue(Robolectric.buildActivity(XWTimeZoneSelectActivity.class).setup().get().isFinishing());
	}
}
