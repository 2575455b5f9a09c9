/*
 * Drives the clock widget end to end through Robolectric's AppWidgetManager shadow. setUp
 * registers XWidgetMain2x2 as an installed provider and writes one widget folder, "clock1", with a
 * text, a menu item and four hotspots. place binds an id and completes XWConfigActivity by
 * clicking the first grid entry. Each test then checks the views the shadow inflates for that id
 * (the widget_image bitmap and the widget_hotspots children), the widget's own preferences file
 * named "widget" plus the id, and XWidgetManager's in-memory widget. Every test uses its own id,
 * so each reads a separate preferences file.
 */
package com.veldavel.xanimateclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;

import com.veldavel.xanimateclock.android.SeekBarPreference;
import com.veldavel.xanimateclock.app.XWidgetManager;
import com.veldavel.xanimateclock.core.activity.ShortcutCoreActivity;
import com.veldavel.xanimateclock.appwidget.XWidgetMain2x2;
import com.veldavel.xanimateclock.util.CountParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

/**
 * Robolectric's AppWidgetManager is the home screen: widgets are bound to XWidgetMain2x2 and placed
 * from a widgets folder made here.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeWidgetTest {

	private Application app;
	private AppWidgetManager manager;
	/**
	 * Shadow of the manager, used to bind ids and to fetch the view tree drawn for each id.
	 */
	private ShadowAppWidgetManager home;
	/**
	 * The XWidgetMain2x2 component that every id in these tests is bound to.
	 */
	private ComponentName provider;

	@Before
	public void setUp() throws Exception {
		// Storage is reported as mounted before any widget folder is written to or read from the
		// widgets directory.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		app = RuntimeEnvironment.getApplication();
		manager = AppWidgetManager.getInstance(app);
		home = shadowOf(manager);
		provider = new ComponentName(app, XWidgetMain2x2.class);
		// A minimum size of 120 by 120 is what the first test expects as the drawn width of a
		// widget that has not been resized.
		AppWidgetProviderInfo info = new AppWidgetProviderInfo();
		info.provider = provider;
		info.minWidth = 120;
		info.minHeight = 120;
		home.addInstalledProvider(info);
		// a clock with a menu button and a hotspot that switch its 12/24 hour clock, and hotspots
		// that open the widget menu, pick an app, and hide the time
		TestWidgets.write(new File(XWLib.getWidgetsDirectory()), "clock1", "Clock one",
				"<window width=\"100\" height=\"50\"><clockCore/>"
				+ "<text id=\"time\" text=\"${Hour}:${Minute}:${Second}\" size=\"20\"/>"
				+ "<menuItem label=\"12/24 hour clock\" command=\"!Switch24Hour\" target=\"clockCore\"/>"
				+ "<hotspot left=\"0\" top=\"0\" width=\"50\" height=\"50\" command=\"!Switch24Hour\" target=\"clockCore\"/>"
				+ "<hotspot left=\"50\" top=\"0\" width=\"10\" height=\"10\" command=\"!openMenu\"/>"
				+ "<hotspot left=\"60\" top=\"0\" width=\"10\" height=\"10\" command=\"!open=@\"/>"
				+ "<hotspot left=\"70\" top=\"0\" width=\"10\" height=\"10\" command=\"!ShowHideObj=time\"/>"
				+ "</window>");
	}

	/** Binds an id and has XWConfigActivity pick the widget folder, as the home screen does. */
	private int place(int id) throws Exception {
		// The id must be bound to the provider before the config activity runs, because the
		// activity reports its result for this id.
		home.bindAppWidgetId(id, provider);
		Intent intent = new Intent(app, XWConfigActivity.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
		ActivityController<XWConfigActivity> controller = Robolectric.buildActivity(XWConfigActivity.class, intent).setup();
		XWConfigActivity config = controller.get();
		GridView grid = config.findViewById(R.id.grid_template);
		// The grid fills from background loading, so this polls up to 100 times at 50 ms (about
		// five seconds) while the adapter is empty, idling the main looper each round so posted
		// results reach the adapter.
		for (int i = 0; i < 100 && grid.getAdapter().getCount() == 0; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		// Position 0 is the only folder written in setUp, "clock1", unless a test has added more
		// before calling place.
		grid.performItemClick(null, 0, 0);
		ShadowLooper.idleMainLooper();
		// RESULT_OK is the result that tells the home screen to keep the widget, so the pick must
		// end with it.
		assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
		// Taking the activity through the rest of its lifecycle ends it before the test goes on.
		controller.pause().stop().destroy();
		return id;
	}

	private Bitmap picture(int id) {
		// Reads the bitmap shown for the id; the cast assumes the image holds a BitmapDrawable.
		ImageView image = home.getViewFor(id).findViewById(R.id.widget_image);
		return ((BitmapDrawable) image.getDrawable()).getBitmap();
	}

	private boolean is24Hour(int id) {
		// Reads the clockCore flag from the widget's own preferences file and gives false when the
		// key is absent.
		return app.getSharedPreferences("widget" + id, Context.MODE_PRIVATE).getBoolean("clockCore.is24Hour", false);
	}

	@Test
	public void placedWidgetIsDrawnAndItsHotspotRunsItsCommand() throws Exception {
		int id = place(11);
		assertEquals("clock1", XWLib.getStringPrefFromFile("widget11", app, "folderName", null));
		assertNotNull(XWidgetManager.getInstance(app).getWidget(id));
		// With no resize, the drawn width equals the provider's 120 minimum width.
		assertEquals(120, picture(id).getWidth());

		ViewGroup spots = home.getViewFor(id).findViewById(R.id.widget_hotspots);
		// The four hotspot elements become four child views in document order: 0 runs
		// !Switch24Hour, 1 runs !openMenu, 2 runs "!open=@" and 3 runs !ShowHideObj=time.
		assertEquals(4, spots.getChildCount());
		boolean before = is24Hour(id);
		spots.getChildAt(0).performClick();
		ShadowLooper.idleMainLooper();
		// Comparing with the earlier value rather than a fixed one keeps the check true whatever
		// the default is.
		assertTrue(before != is24Hour(id));

		// Earlier starts, such as the config activity's, are cleared so that the next read returns
		// the one this hotspot caused.
		shadowOf(app).clearNextStartedActivities();
		home.getViewFor(id).<ViewGroup>findViewById(R.id.widget_hotspots).getChildAt(1).performClick();
		ShadowLooper.idleMainLooper();
		Intent menu = shadowOf(app).getNextStartedActivity();
		assertEquals(XWMenuActivity.class.getName(), menu.getComponent().getClassName());
		// The menu must know which widget opened it, so the id travels as the standard widget id
		// extra.
		assertEquals(id, menu.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
		home.getViewFor(id).<ViewGroup>findViewById(R.id.widget_hotspots).getChildAt(2).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(ShortcutCoreActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		home.getViewFor(id).<ViewGroup>findViewById(R.id.widget_hotspots).getChildAt(3).performClick();
		ShadowLooper.idleMainLooper();
		// After one tap, the element with id "time" reports that it is not visible.
		assertFalse(XWidgetManager.getInstance(app).getWidget(id).findElementByName("time").isVisible());
	}

	@Test
	public void resizeStoresTheBoundsAndRedraws() throws Exception {
		int id = place(12);
		Bundle options = new Bundle();
		options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 200);
		options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, 100);
		// Calls the resize callback directly with a 200 by 100 minimum, as the home screen would
		// after a resize.
		new XWidgetMain2x2().onAppWidgetOptionsChanged(app, manager, id, options);
		// The expected size passes through CountParser.toBoundSize, the same conversion the widget
		// uses, so the test pins storage and drawing, not the conversion itself.
		int w = CountParser.toBoundSize(200);
		assertEquals(w, XWLib.getIntPrefFromFile("widget12", app, "boundWidth", 0));
		assertEquals(w, picture(id).getWidth());
		assertEquals(CountParser.toBoundSize(100), picture(id).getHeight());
	}

	@Test
	public void deleteDropsTheWidgetAndItsSettings() throws Exception {
		int id = place(13);
		// The delete callback is called directly with the one id.
		new XWidgetMain2x2().onDeleted(app, new int[] {id});
		assertNull(XWidgetManager.getInstance(app).getWidget(id));
		// The preferences file sits in shared_prefs under the app's data directory, the parent of
		// getFilesDir().
		assertFalse(new File(app.getFilesDir().getParentFile(), "shared_prefs/widget13.xml").exists());
	}

	@Test
	public void backgroundTapWithWidgetMenuDisabledDoesNothing() throws Exception {
		int id = place(14);
		shadowOf(app).clearNextStartedActivities();
		View background = home.getViewFor(id).findViewById(R.id.widget_image);
		// isWidgetMenuDisabled is static and shared by every test, so finally restores it even
		// when the assertion fails.
		XWLib.isWidgetMenuDisabled = true;
		try {
			background.performClick();
			ShadowLooper.idleMainLooper();
			assertNull(shadowOf(app).getNextStartedActivity());
		} finally {
			XWLib.isWidgetMenuDisabled = false;
		}
		// With the flag cleared, the same background tap opens XWMenuActivity.
		background.performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(XWMenuActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void serviceBringsBackPlacedWidgetsAndKeepsTheClockGoing() throws Exception {
		// The id is bound and its folderName stored directly, without XWConfigActivity, so the
		// widget exists only as stored settings until the service runs.
		home.bindAppWidgetId(15, provider);
		app.getSharedPreferences("widget15", Context.MODE_PRIVATE).edit().putString("folderName", "clock1").commit();
		// Nothing is loaded in memory before the service starts.
		assertNull(XWidgetManager.getInstance(app).getWidget(15));
		Robolectric.buildService(XWidgetService.class).create().startCommand(0, 1);
		assertNotNull(XWidgetManager.getInstance(app).getWidget(15));
		Bitmap first = picture(15);
		// Waiting more than a second lets the ${Second} field change, so the next frame must
		// differ pixel by pixel; native graphics makes sameAs compare real pixels.
		Thread.sleep(1100);
		// A second start command with a new start id redraws the widgets already loaded.
		Robolectric.buildService(XWidgetService.class).create().startCommand(0, 2);
		// the seconds drawn have changed
		assertFalse(first.sameAs(picture(15)));
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// The service leaves an alarm scheduled to keep drawing.
		assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
	}

	@Test
	public void widgetMenuListsTheButtonsAndRunsOne() throws Exception {
		int id = place(16);
		Intent intent = new Intent(app, XWMenuActivity.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
		XWMenuActivity menu = Robolectric.buildActivity(XWMenuActivity.class, intent).setup().get();
		ListView list = menu.findViewById(R.id.menulistview);
		String labels = "";
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			labels += ((MenuEntry) list.getAdapter().getItem(i)).getLabel() + "|";
		}
		// The label of the widget's menuItem comes first, followed by a "-" entry and the other
		// entries in this exact order.
		assertEquals("12/24 hour clock|-|Select widget|Show/hide second hand|Settings|", labels);
		boolean before = is24Hour(id);
		// Entry 0 is the widget's own "12/24 hour clock" item, so it must flip the flag and then
		// finish the menu.
		shadowOf(list).performItemClick(0);
		assertTrue(before != is24Hour(id));
		assertTrue(menu.isFinishing());
	}

	@Test
	public void selectWidgetRebindsToAnotherFolderAndKeepsTheBounds() throws Exception {
		int id = place(18);
		Bundle options = new Bundle();
		options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 200);
		options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, 100);
		// The widget is resized first, so the test can show that the size survives the rebind.
		new XWidgetMain2x2().onAppWidgetOptionsChanged(app, manager, id, options);
		// A second folder is written after placement, so the grid now lists two widgets.
		TestWidgets.write(new File(XWLib.getWidgetsDirectory()), "clock2", "Clock two",
				"<window width=\"80\" height=\"80\"><clockCore/><text text=\"${Hour}\"/></window>");
		Intent intent = new Intent(app, XWConfigActivity.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)
				.putExtra("selectWidget", true);
		XWConfigActivity config = Robolectric.buildActivity(XWConfigActivity.class, intent).setup().get();
		GridView grid = config.findViewById(R.id.grid_template);
		// Waits until both folders are listed, on the same 100 by 50 ms schedule as place.
		for (int i = 0; i < 100 && grid.getAdapter().getCount() < 2; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		// The test does not fix the grid order, so it picks whichever position holds "clock2".
		int position = "clock2".equals(config.localAdapter.getAppInfo(0).folderName) ? 0 : 1;
		grid.performItemClick(null, position, 0);
		ShadowLooper.idleMainLooper();
		assertEquals("clock2", XWidgetManager.getInstance(app).getWidget(id).getWidgetKey());
		// The width still comes from the 200 bound set before the rebind.
		assertEquals(CountParser.toBoundSize(200), picture(id).getWidth());
	}

	/**
	 * Scans every pixel; the unsigned shift by 24 keeps only the alpha byte of the ARGB int
	 * (0x80FFFFFF gives 0x80, that is 128). An all-transparent bitmap gives 0.
	 */
	private static int maxAlpha(Bitmap bitmap) {
		int max = 0;
		for (int x = 0; x < bitmap.getWidth(); x++)
			for (int y = 0; y < bitmap.getHeight(); y++)
				max = Math.max(max, bitmap.getPixel(x, y) >>> 24);
		return max;
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void opacityDrawsOneWidgetHalfTransparent() throws Exception {
		int id = place(19);
		// A second widget is placed so the test can show that the opacity of one leaves the other
		// unchanged.
		int other = place(20);
		Intent intent = new Intent(app, WidgetPreference.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
		ListView list = Robolectric.buildActivity(WidgetPreference.class, intent).setup().get().getListView();
		// Row 4 of the settings list is the opacity seek bar, so the test depends on the order of
		// the settings.
		View opacityRow = list.getAdapter().getView(4, null, list);
		((SeekBar) opacityRow.findViewById(R.id.seekBar1)).setProgress(50);
		ShadowLooper.idleMainLooper();
		assertEquals(50, XWLib.getIntPrefFromFile("widget19", app, "opacity", 0));
		// 50 % of 255 is 127.5; the delta of 1 accepts either 127 or 128 as the brightest alpha.
		assertEquals(127, maxAlpha(picture(id)), 1);
		// The untouched widget must still have at least one fully opaque pixel.
		assertEquals(255, maxAlpha(picture(other)));
	}

	@Test
	public void settingsChangeIsStoredAndRedrawn() throws Exception {
		int id = place(17);
		Intent intent = new Intent(app, WidgetPreference.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
		WidgetPreference settings = Robolectric.buildActivity(WidgetPreference.class, intent).setup().get();
		Bitmap before = picture(id);
		ListView list = settings.getListView();
		// Row 0 of the settings list is the scale seek bar.
		View scaleRow = list.getAdapter().getView(0, null, list);
		((SeekBar) scaleRow.findViewById(R.id.seekBar1)).setProgress(50);
		ShadowLooper.idleMainLooper();
		assertEquals(50, XWLib.getIntPrefFromFile("widget17", app, "scale", 0));
		// The new value reaches both the stored preference and the loaded widget's scale field.
		assertEquals(50, XWidgetManager.getInstance(app).getWidget(id).scale);
		// assertNotSame checks that a new Bitmap object is shown, not that its pixels differ.
		assertNotSame(before, picture(id));

		// a seek bar setting may have no summary
		SeekBarPreference bare = new SeekBarPreference(settings, Robolectric.buildAttributeSet()
				.addAttribute(android.R.attr.key, "scale").build());
		assertNull(bare.getSummary());
	}
}
