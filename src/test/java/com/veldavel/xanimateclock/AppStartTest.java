/*
 * Runs the app end to end under Robolectric with native graphics. It fills the widgets folder,
 * opens the main screen, waits until every widget title is among the visible texts, then binds a
 * home-screen widget id and lets the configuration screen place the first listed widget. Both
 * screens are rendered to PNG files under target so a run can be checked by eye. The static
 * helpers walk a view tree for texts, render a view to a PNG, and copy a folder tree.
 */
package com.veldavel.xanimateclock;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.veldavel.xanimateclock.app.XWMainActivity;
import com.veldavel.xanimateclock.appwidget.XWidgetMain2x2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app as the README says: external storage mounted, the widgets folder copied from
 * -Dwidgets=DIR (two sample widgets when unset), XWMainActivity launched, the visible texts of its
 * screen printed and its window written to target/xwmain.png; then the first widget is placed on
 * Robolectric's home screen and what it shows is written to target/homescreen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

	@Test
	public void startsOnMainScreenListingTheWidgets() throws Exception {
		// The storage state is set before anything reads the widgets directory, so the app sees
		// the folder that the copy below fills.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		String given = System.getProperty("widgets");
		// The -Dwidgets folder is copied, not moved, so the given folder is left as it was.
		File source = given != null ? new File(given) : TestWidgets.sampleFolder();
		File widgets = new File(XWLib.getWidgetsDirectory());
		copyTree(source.toPath(), widgets.toPath());

		// setup() takes the activity through create, start and resume, and idling the main looper
		// then runs the work posted during startup.
		XWMainActivity activity = Robolectric.buildActivity(XWMainActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		activity.findViewById(R.id.text_local).performClick();
		// Every entry in the widgets folder is treated as a widget folder holding widget.xwl, and
		// the expected titles are read from those files, so the check fits whatever set of widgets
		// was copied.
		String[] names = widgets.list();
		List<String> titles = new ArrayList<String>();
		for (String name : names) {
			titles.add(com.veldavel.xanimateclock.util.WidgetFileReader
					.readWidgetInfo(new File(widgets, name + "/widget.xwl").getPath()).title);
		}
		List<String> texts = new ArrayList<String>();
		// The list fills in asynchronously, so this polls up to 100 rounds of a 50 ms sleep plus
		// 100 ms of looper time. texts is rebuilt each round so it holds only what is shown at
		// that moment.
		for (int i = 0; i < 100 && !texts.containsAll(titles); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
			texts.clear();
			collectTexts(activity.getWindow().getDecorView(), texts);
		}
		// The texts are printed and the window written before the assertion, so a failing run
		// still leaves both behind.
		System.out.println("Visible texts: " + texts);
		writePng(activity.getWindow().getDecorView(), new File("target/xwmain.png"));
		assertTrue(texts.containsAll(titles));

		// The home screen's part: bind an id to a provider and let XWConfigActivity pick the
		// first local widget, then draw what the home screen shows.
		Application app = RuntimeEnvironment.getApplication();
		// The shadow manager plays the launcher: it installs a provider for XWidgetMain2x2 and
		// binds id 1 to it, which gives XWConfigActivity an id to configure.
		ShadowAppWidgetManager home = shadowOf(AppWidgetManager.getInstance(app));
		AppWidgetProviderInfo info = new AppWidgetProviderInfo();
		info.provider = new ComponentName(app, XWidgetMain2x2.class);
		info.minWidth = 200;
		info.minHeight = 200;
		home.addInstalledProvider(info);
		home.bindAppWidgetId(1, info.provider);
		// The id arrives in EXTRA_APPWIDGET_ID, as a launcher would send it.
		XWConfigActivity config = Robolectric.buildActivity(XWConfigActivity.class,
				new Intent(app, XWConfigActivity.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 1)).setup().get();
		GridView grid = config.findViewById(R.id.grid_template);
		// Waits up to 100 rounds of 50 ms for the template grid to list at least one widget before
		// clicking the first one.
		for (int i = 0; i < 100 && grid.getAdapter().getCount() == 0; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		grid.performItemClick(null, 0, 0);
		ShadowLooper.idleMainLooper();
		// After the pick, the shadow manager holds the view that was pushed for id 1.
		View placed = home.getViewFor(1);
		// A view that has not been laid out has width and height 0, and writePng would then
		// produce only a 1 by 1 image. So it is measured and laid out at exactly 200 px, the size
		// given to the provider.
		placed.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
		placed.layout(0, 0, 200, 200);
		writePng(placed, new File("target/homescreen.png"));
	}

	/**
	 * Depth first, each parent's text before its children's. Because isShown is false when the
	 * view or any ancestor is not visible, a hidden subtree adds nothing.
	 */
	static void collectTexts(View v, List<String> out) {
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collectTexts(g.getChildAt(i), out);
			}
		}
	}

	static void writePng(View v, File out) throws Exception {
		// createBitmap rejects a zero width or height, so a view that was never laid out gives a 1
		// by 1 picture instead of an exception.
		Bitmap bmp = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()),
				Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(bmp));
		// mkdirs creates target when it is missing. PNG is lossless, so the quality value 100 has
		// no effect.
		out.getParentFile().mkdirs();
		FileOutputStream os = new FileOutputStream(out);
		bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
		os.close();
		System.out.println("Window written to " + out.getAbsolutePath());
	}

	static void copyTree(Path from, Path to) throws Exception {
		// Files.walk yields the root first and each directory before its contents, so every
		// directory exists before a file is copied into it. Relativizing the root gives an empty
		// path, which makes its destination the target folder itself. Files already in the target
		// are replaced, and files that exist only there are kept.
		try (java.util.stream.Stream<Path> all = Files.walk(from)) {
			for (Path p : (Iterable<Path>) all::iterator) {
				// Resolving the relative path as a string lets the source and target be on
				// different file systems.
				Path dest = to.resolve(from.relativize(p).toString());
				if (Files.isDirectory(p)) {
					Files.createDirectories(dest);
				} else {
					Files.copy(p, dest, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
	}
}
