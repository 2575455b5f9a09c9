/*
 * Drives XWMainActivity and XWConfigActivity over a widgets folder that widgetsFolder fills with
 * two widget folders, "one" titled Zulu Clock and "two" titled Alpha Clock. Zulu's folder gets the
 * larger last-modified value; the default listing shows it first, and sorting by title reverses
 * that order. titles waits for a grid to fill and returns its AppInfo titles in grid order, which
 * the tests compare as a list string. configIntent binds an id to XWidgetMain2x2 on the shadow
 * manager and builds the configure intent that XWConfigActivity is started with.
 */
package com.veldavel.xanimateclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.veldavel.xanimateclock.app.AppInfo;
import com.veldavel.xanimateclock.app.XWMainActivity;
import com.veldavel.xanimateclock.app.XWidgetManager;
import com.veldavel.xanimateclock.appwidget.XWidgetMain2x2;
import com.veldavel.xanimateclock.util.FileUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The two main screens over a widgets folder of two widgets: the launcher screen's local tab
 * (list, sort, delete), its first-run notice and back key, and the config screen's pick and back.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	/**
	 * Kept so tests can check which folder a delete removed and can overwrite Alpha's icon.
	 */
	private File zulu, alpha;

	@Before
	public void widgetsFolder() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File dir = new File(XWLib.getWidgetsDirectory());
		// Zulu gets the larger last-modified value of the two, which matches its place first in
		// the default listing.
		zulu = widget(dir, "one", "Zulu Clock", 2000000000000L);
		alpha = widget(dir, "two", "Alpha Clock", 1000000000000L);
	}

	/**
	 * Writes a descriptor carrying the title, an 80 by 80 main.xul and a 4 by 4 PNG icon.
	 */
	static File widget(File dir, String name, String title, long modified) throws Exception {
		File w = new File(dir, name);
		w.mkdirs();
		Files.write(new File(w, "widget.xwl").toPath(), ("<widget title=\"" + title + "\"/>").getBytes());
		Files.write(new File(w, "main.xul").toPath(), "<window width=\"80\" height=\"80\"/>".getBytes());
		FileOutputStream out = new FileOutputStream(new File(w, "Icon.png"));
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// The folder time is set last, because writing files into a directory changes its
		// modification time.
		w.setLastModified(modified);
		return w;
	}

	static List<String> titles(GridView grid) throws InterruptedException {
		// Polls up to 100 times at 50 ms while the adapter is null or empty; after a timeout the
		// loop below fails on the null adapter or yields a short list.
		for (int i = 0; i < 100 && (grid.getAdapter() == null || grid.getAdapter().getCount() == 0); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
		List<String> t = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			t.add(((AppInfo) grid.getAdapter().getItem(i)).getTitle());
		}
		return t;
	}

	@Test
	public void localTabListsSortsAndDeletes() throws Exception {
		// Each test builds its own activity, so the grid is loaded from the folder as it stands
		// for that test.
		XWMainActivity main = Robolectric.buildActivity(XWMainActivity.class).setup().get();
		// The tab switch to the local list happens on a click, as a user would make it.
		main.findViewById(R.id.text_local).performClick();
		GridView grid = (GridView) main.findViewById(R.id.grid_template);
		assertEquals("[Zulu Clock, Alpha Clock]", titles(grid).toString());

		shadowOf(main).clickMenuItem(R.id.local_sort_title);
		assertEquals("[Alpha Clock, Zulu Clock]", titles(grid).toString());

		// After the title sort, position 0 is Alpha Clock, so its folder is the one to be deleted.
		main.onItemLongClick(grid, null, 0, 0);
		ShadowAlertDialog menu = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(2, menu.getItems().length); // Delete, Edit
		// Item 0 is Delete, which asks for confirmation; the positive button of that second dialog
		// does the deletion.
		menu.clickOnItem(0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(alpha.exists());
		assertTrue(zulu.exists());
		// The grid reloads and lists only the remaining widget.
		assertEquals("[Zulu Clock]", titles(grid).toString());
	}

	/** Whether the icon, once its load has ended, shows that drawable. */
	private static boolean shows(ImageView icon, int drawable) throws InterruptedException {
		// Drawables loaded from the same resource share a ConstantState, so comparing states by
		// identity tells which resource the icon shows.
		Drawable.ConstantState loading = icon.getContext().getDrawable(R.drawable.loading).getConstantState();
		// Polls up to 100 times at 20 ms while the icon still shows the loading drawable.
		for (int i = 0; i < 100 && icon.getDrawable().getConstantState() == loading; i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		return icon.getDrawable().getConstantState() == icon.getContext().getDrawable(drawable).getConstantState();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void brokenIconShowsTheUnknownIconAlsoAfterARebind() throws Exception {
		// Overwrites Alpha's icon with bytes that cannot be decoded as an image.
		Files.write(new File(alpha, "Icon.png").toPath(), "not a picture".getBytes());
		XWMainActivity main = Robolectric.buildActivity(XWMainActivity.class).setup().get();
		main.findViewById(R.id.text_local).performClick();
		GridView grid = (GridView) main.findViewById(R.id.grid_template);
		int row = titles(grid).indexOf("Alpha Clock");
		// A null convertView makes the adapter build a new row.
		View view = grid.getAdapter().getView(row, null, grid);
		ImageView icon = (ImageView) view.findViewById(R.id.icon);
		assertTrue(shows(icon, R.drawable.unknown_icon));
		// Passing the same row back as convertView rebinds it, and the icon must settle again on
		// unknown_icon rather than stay on loading.
		grid.getAdapter().getView(row, view, grid);
		assertTrue(shows(icon, R.drawable.unknown_icon));
	}

	@Test
	public void noWidgetsFolderListsNoWidgets() throws Exception {
		// With the whole widgets directory gone, listing gives an empty list instead of failing.
		FileUtil.deleteRecursive(new File(XWLib.getWidgetsDirectory()));
		assertTrue(XWidgetManager.getAppInstance().listWidgets().isEmpty());
	}

	@Test
	public void firstRunNoticeOnceTogglesKeptAndBackTwiceExits() {
		XWMainActivity first = Robolectric.buildActivity(XWMainActivity.class).setup().get();
		// The first start shows the free version notice.
		AlertDialog notice = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(first.getString(R.string.free_version_limit), shadowOf(notice).getMessage().toString());
		notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		List<String> started = new ArrayList<String>();
		// All started activities are drained and their data strings collected, so the check below
		// holds wherever the store intent sits in the queue.
		for (Intent i; (i = shadowOf(first).getNextStartedActivity()) != null; ) started.add(i.getDataString());
		assertTrue(started.contains("market://details?id=com.veldavel.xanimateclock_pro"));

		// Clearing the dialog record keeps the first activity's notice from being mistaken for one
		// shown by the second.
		ShadowAlertDialog.reset();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(first);
		assertFalse(prefs.getBoolean("isFirstRun", true));
		XWMainActivity second = Robolectric.buildActivity(XWMainActivity.class).setup().get();
		// With isFirstRun stored as false, a second start shows no notice.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// the menu's toggles are kept where XWLib reads them back on the next start
		shadowOf(second).clickMenuItem(R.id.action_disable_widgets_menu);
		shadowOf(second).clickMenuItem(R.id.action_disable_adbanners_menu);
		assertTrue(prefs.getBoolean("isDisableWidgetMenu", false));
		assertTrue(prefs.getBoolean("isDisableAdBanner", false));
		// Turning off ad banners also hides the ad view at once.
		assertEquals(View.GONE, second.findViewById(R.id.aview).getVisibility());

		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back press only shows a toast, and the second one finishes the activity.
		second.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(second.getString(R.string.clickagaintoexit), ShadowToast.getTextOfLatestToast());
		assertFalse(second.isFinishing());
		second.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(second.isFinishing());
	}

	static Intent configIntent(int id) {
		AppWidgetProviderInfo info = new AppWidgetProviderInfo();
		info.provider = new ComponentName(RuntimeEnvironment.getApplication(), XWidgetMain2x2.class);
		// Registers the id as bound to XWidgetMain2x2 so the config activity finds a provider for
		// it.
		shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication())).addBoundWidget(id, info);
		// "appWidgetId" is the string value of AppWidgetManager.EXTRA_APPWIDGET_ID.
		return new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra("appWidgetId", id);
	}

	@Test
	public void configPickStoresTheWidgetAndBackCancels() throws Exception {
		XWConfigActivity config = Robolectric.buildActivity(XWConfigActivity.class, configIntent(7)).setup().get();
		GridView grid = (GridView) config.findViewById(R.id.grid_template);
		assertEquals("[Zulu Clock, Alpha Clock]", titles(grid).toString());
		// In the default order position 1 is Alpha Clock, so folder "two" is stored.
		grid.performItemClick(null, 1, 0);
		SharedPreferences w = config.getSharedPreferences("widget7", 0);
		assertEquals("two", w.getString("folderName", null));
		// createNew marks the stored settings as belonging to a widget that has just been
		// configured.
		assertTrue(w.getBoolean("createNew", false));
		assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
		assertTrue(config.isFinishing());

		XWConfigActivity cancel = Robolectric.buildActivity(XWConfigActivity.class, configIntent(8)).setup().get();
		// Leaving with back must cancel, so the home screen drops id 8, and must store no folder.
		cancel.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(Activity.RESULT_CANCELED, shadowOf(cancel).getResultCode());
		assertTrue(cancel.isFinishing());
		assertNull(cancel.getSharedPreferences("widget8", 0).getString("folderName", null));
	}
}
