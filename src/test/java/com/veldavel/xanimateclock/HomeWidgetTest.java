package com.veldavel.xanimateclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.veldavel.xanimateclock.app.XWidgetManager;
import com.veldavel.xanimateclock.appwidget.XWidgetMain2x2;
import com.veldavel.xanimateclock.util.CountParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileWriter;

/**
 * Robolectric's AppWidgetManager is the home screen: widgets are bound to XWidgetMain2x2 and placed
 * from a widgets folder made here.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeWidgetTest {

	private Application app;
	private AppWidgetManager manager;
	private ShadowAppWidgetManager home;
	private ComponentName provider;

	@Before
	public void setUp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		app = RuntimeEnvironment.getApplication();
		manager = AppWidgetManager.getInstance(app);
		home = shadowOf(manager);
		provider = new ComponentName(app, XWidgetMain2x2.class);
		AppWidgetProviderInfo info = new AppWidgetProviderInfo();
		info.provider = provider;
		info.minWidth = 120;
		info.minHeight = 120;
		home.addInstalledProvider(info);
		// a clock with a hotspot that switches its 12/24 hour clock
		File dir = new File(XWLib.getWidgetsDirectory(), "clock1");
		dir.mkdirs();
		write(new File(dir, "widget.xwl"), "<widget title=\"Clock one\"/>");
		write(new File(dir, "main.xul"), "<window width=\"100\" height=\"50\"><clockCore/>"
				+ "<text text=\"${Hour}:${Minute}:${Second}\" size=\"20\"/>"
				+ "<hotspot left=\"0\" top=\"0\" width=\"50\" height=\"50\" command=\"!Switch24Hour\" target=\"clockCore\"/>"
				+ "</window>");
	}

	private static void write(File f, String text) throws Exception {
		FileWriter w = new FileWriter(f);
		w.write(text);
		w.close();
	}

	/** Binds an id and has XWConfigActivity pick the widget folder, as the home screen does. */
	private int place(int id) throws Exception {
		home.bindAppWidgetId(id, provider);
		Intent intent = new Intent(app, XWConfigActivity.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
		ActivityController<XWConfigActivity> controller = Robolectric.buildActivity(XWConfigActivity.class, intent).setup();
		XWConfigActivity config = controller.get();
		for (int i = 0; i < 100 && config.localAdapter.getCount() == 0; i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		config.onLocalItemClick(null, null, 0, 0);
		ShadowLooper.idleMainLooper();
		assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
		return id;
	}

	private Bitmap picture(int id) {
		ImageView image = home.getViewFor(id).findViewById(R.id.widget_image);
		return ((BitmapDrawable) image.getDrawable()).getBitmap();
	}

	private boolean is24Hour(int id) {
		return app.getSharedPreferences("widget" + id, Context.MODE_PRIVATE).getBoolean("clockCore.is24Hour", false);
	}

	@Test
	public void placedWidgetIsDrawnAndItsHotspotRunsItsCommand() throws Exception {
		int id = place(11);
		assertEquals("clock1", XWLib.getStringPrefFromFile("widget11", app, "folderName", null));
		assertNotNull(XWidgetManager.getInstance(app).getWidget(id));
		assertEquals(120, picture(id).getWidth());

		ViewGroup spots = home.getViewFor(id).findViewById(R.id.widget_hotspots);
		assertEquals(1, spots.getChildCount());
		boolean before = is24Hour(id);
		spots.getChildAt(0).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(before != is24Hour(id));
	}

	@Test
	public void resizeStoresTheBoundsAndRedraws() throws Exception {
		int id = place(12);
		Bundle options = new Bundle();
		options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 200);
		options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, 100);
		new XWidgetMain2x2().onAppWidgetOptionsChanged(app, manager, id, options);
		int w = CountParser.toBoundSize(200);
		assertEquals(w, XWLib.getIntPrefFromFile("widget12", app, "boundWidth", 0));
		assertEquals(w, picture(id).getWidth());
		assertEquals(CountParser.toBoundSize(100), picture(id).getHeight());
	}

	@Test
	public void deleteDropsTheWidgetAndItsSettings() throws Exception {
		int id = place(13);
		new XWidgetMain2x2().onDeleted(app, new int[] {id});
		assertNull(XWidgetManager.getInstance(app).getWidget(id));
		assertFalse(new File(app.getFilesDir().getParentFile(), "shared_prefs/widget13.xml").exists());
	}

	@Test
	public void backgroundTapWithWidgetMenuDisabledDoesNothing() throws Exception {
		int id = place(14);
		shadowOf(app).clearNextStartedActivities();
		Intent tap = new Intent(app, XWidgetClickReceiver.class).putExtra("bgClick", true)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
		tap.setSourceBounds(new Rect(0, 0, 120, 120));
		XWLib.isWidgetMenuDisabled = true;
		try {
			app.sendBroadcast(tap);
			ShadowLooper.idleMainLooper();
			assertNull(shadowOf(app).getNextStartedActivity());
		} finally {
			XWLib.isWidgetMenuDisabled = false;
		}
		app.sendBroadcast(tap);
		ShadowLooper.idleMainLooper();
		assertEquals(XWMenuActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void serviceBringsBackPlacedWidgetsAfterARestart() throws Exception {
		home.bindAppWidgetId(15, provider);
		app.getSharedPreferences("widget15", Context.MODE_PRIVATE).edit().putString("folderName", "clock1").commit();
		assertNull(XWidgetManager.getInstance(app).getWidget(15));
		Robolectric.buildService(XWidgetService.class).create().startCommand(0, 1);
		assertNotNull(XWidgetManager.getInstance(app).getWidget(15));
		assertNotNull(picture(15));
	}
}
