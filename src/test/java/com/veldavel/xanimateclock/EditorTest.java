/*
 * Creates throwaway widget folders in the widgets directory and drives the editor, a floating
 * overlay widget, the photo preview, the storage picker and the main screen's reload. makeWidget
 * writes a minimal widget.xwl and main.xul. rows and tap read and click the editor's tree through
 * its adapter, while touch and waitForCount serve the overlay and grid tests. Before each test,
 * external storage is marked mounted and the application is kept in app.
 */
package com.veldavel.xanimateclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.veldavel.xanimateclock.app.AppRegistry;
import com.veldavel.xanimateclock.app.XWMainActivity;
import com.veldavel.xanimateclock.app.XWidgetView;
import com.veldavel.xanimateclock.core.activity.Select_storageActivity;
import com.veldavel.xanimateclock.editor.DataSource;
import com.veldavel.xanimateclock.editor.EditorState;
import com.veldavel.xanimateclock.editor.XWidgetEditorActivity;
import com.veldavel.xanimateclock.treeview.TreeViewList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;

/**
 * The editor's tree of a widget's elements, a floating widget, the photo preview, the storage
 * picker and the main screen's reload on an installed widget.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorTest {
	private Application app;

	@Before
	public void mount() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		app = RuntimeEnvironment.getApplication();
	}

	/** A widget folder: an image "face" holding a text "hour", and a text "date". */
	static String makeWidget() throws Exception {
		// Each call creates a new temp folder with a unique "edt" name. Repeated calls therefore
		// add separate widgets, which the reload test counts on.
		File widgets = new File(XWLib.getWidgetsDirectory());
		widgets.mkdirs();
		File dir = Files.createTempDirectory(widgets.toPath(), "edt").toFile();
		Files.write(new File(dir, "widget.xwl").toPath(), "<widget title=\"Edit me\"/>".getBytes());
		// hour is nested inside face, and date comes after face, so the tree has a root with a
		// child and a sibling. The image has no source picture to take its size from, so it gets
		// an explicit 120 by 80 box.
		Files.write(new File(dir, "main.xul").toPath(), ("<window width=\"120\" height=\"80\">"
				+ "<image id=\"face\" width=\"120\" height=\"80\"><text id=\"hour\"/></image>"
				+ "<text id=\"date\" top=\"60\"/></window>").getBytes());
		return dir.getName();
	}

	/**
	 * Each row is built through getView with no recycled view, and its text is trimmed. The
	 * indentation goes, but the "+" and "-" markers stay. Every row view must be a TextView, or
	 * the cast throws.
	 */
	static String[] rows(TreeViewList tree) {
		ListAdapter a = tree.getAdapter();
		String[] s = new String[a.getCount()];
		for (int i = 0; i < s.length; i++) s[i] = ((TextView) a.getView(i, null, tree)).getText().toString().trim();
		return s;
	}

	/**
	 * The position is passed as both the position and the id, together with a freshly built row
	 * view.
	 */
	static void tap(TreeViewList tree, int position) {
		tree.performItemClick(tree.getAdapter().getView(position, null, tree), position, position);
	}

	@Test
	public void editorShowsTheWidgetsElementsAsATree() throws Exception {
		android.app.Activity menu = Robolectric.buildActivity(android.app.Activity.class).setup().get();
		// openEditor starts the editor through the given activity. The test takes that intent and
		// builds the editor from it, so the editor gets the same extras.
		DataSource.openEditor(menu, makeWidget());
		Intent started = shadowOf(menu).getNextStartedActivity();
		ActivityController<XWidgetEditorActivity> c = Robolectric.buildActivity(XWidgetEditorActivity.class, started).setup();
		assertTrue(EditorState.isActive());
		TreeViewList tree = (TreeViewList) c.get().findViewById(R.id.editor_tree);
		// Topmost first: what the layout writes later is drawn on top.
		assertEquals("[date, +  face]", java.util.Arrays.toString(rows(tree)));
		// Row 1 is face. A tap turns its "+" into "-" and shows hour below it, and a second tap
		// folds it back.
		tap(tree, 1);
		assertEquals("[date, -  face, hour]", java.util.Arrays.toString(rows(tree)));
		tap(tree, 1);
		assertEquals("[date, +  face]", java.util.Arrays.toString(rows(tree)));
		// Destroying the editor clears EditorState, so the flag follows the editor's lifetime.
		c.destroy();
		assertFalse(EditorState.isActive());
	}

	@Test
	public void editorWithoutAKeySaysSo() {
		// Built without extras, the editor has no widget key. It shows editor_no_widget and leaves
		// the tree empty.
		XWidgetEditorActivity a = Robolectric.buildActivity(XWidgetEditorActivity.class).setup().get();
		TextView message = (TextView) a.findViewById(R.id.editor_message);
		assertEquals(a.getString(R.string.editor_no_widget), message.getText().toString());
		assertEquals(View.VISIBLE, message.getVisibility());
		assertEquals(0, ((TreeViewList) a.findViewById(R.id.editor_tree)).getCount());
	}

	static MotionEvent touch(int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// Down time and event time are the same instant, and the meta state is 0.
		return MotionEvent.obtain(t, t, action, x, y, 0);
	}

	@Test
	public void floatingWidgetIsDraggedAndClosedByALongPress() throws Exception {
		// Overlay permission is granted first. The test then expects register to add an
		// XWidgetView to the window manager and takes the last view added.
		ShadowSettings.setCanDrawOverlays(true);
		WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
		AppRegistry.getInstance().register(null, makeWidget());
		List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
		XWidgetView view = (XWidgetView) views.get(views.size() - 1);
		// A drag from (10,10) to (60,70) is an offset of (50,60). The assertions expect that
		// offset as the window position, so the window starts at 0,0.
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 60, 70));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 60, 70));
		WindowManager.LayoutParams lp = (WindowManager.LayoutParams) view.getLayoutParams();
		assertEquals(50, lp.x);
		assertEquals(60, lp.y);
		// A long press is expected to remove the view from the window manager.
		view.performLongClick();
		assertFalse(((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews().contains(view));
	}

	@Test
	public void photoPreviewShowsThePictureAndATapCloses() throws Exception {
		// An 8 by 6 PNG is written to a temp file and passed in the "path" extra. The preview must
		// decode it into the ImageView's drawable, and a tap on the image closes the screen.
		File png = File.createTempFile("photo", ".png");
		FileOutputStream out = new FileOutputStream(png);
		Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		Intent i = new Intent(app, Activity_photo_preview.class).putExtra("path", png.getPath());
		Activity_photo_preview a = Robolectric.buildActivity(Activity_photo_preview.class, i).setup().get();
		ImageView img = (ImageView) a.findViewById(R.id.img);
		assertNotNull(img.getDrawable());
		img.performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void storagePickerReturnsThePickAndCancelCloses() {
		Select_storageActivity pick = Robolectric.buildActivity(Select_storageActivity.class).setup().get();
		// The picker offers its choices in an AlertDialog. Item 1 is expected to finish the
		// activity with the external storage directory as a file Uri.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(1);
		assertTrue(pick.isFinishing());
		assertEquals(Uri.fromFile(Environment.getExternalStorageDirectory()), shadowOf(pick).getResultIntent().getData());

		Select_storageActivity cancel = Robolectric.buildActivity(Select_storageActivity.class).setup().get();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Idled so the work posted by the button's click runs before the check.
		ShadowLooper.idleMainLooper();
		assertTrue(cancel.isFinishing());
	}

	@Test
	public void installCompleteReloadsTheMainScreensList() throws Exception {
		// One widget exists before the main screen opens, so the first wait can succeed. before is
		// read rather than assumed, because the directory may already hold other widgets.
		makeWidget();
		XWMainActivity main = Robolectric.buildActivity(XWMainActivity.class).setup().get();
		GridView grid = (GridView) main.findViewById(R.id.grid_template);
		int before = waitForCount(grid, 1);
		makeWidget();
		// Each broadcast follows exactly one new folder, so the count must rise by exactly one.
		app.sendBroadcast(new Intent("com.veldavel.xanimateclock.widgetInstallComplete"));
		assertEquals(before + 1, waitForCount(grid, before + 1));
		// an installed widget package comes with a "package:" uri
		makeWidget();
		// A package-added broadcast carrying a "package:" uri must reload the list as well.
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.widgets")));
		assertEquals(before + 2, waitForCount(grid, before + 2));
	}

	static int waitForCount(GridView grid, int atLeast) throws InterruptedException {
		// Idles the looper, then sleeps 50 ms, for up to 100 rounds. It returns the count reached
		// even on timeout, so the caller's assertEquals reports the actual number.
		for (int i = 0; i < 100 && (grid.getAdapter() == null || grid.getAdapter().getCount() < atLeast); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
		return grid.getAdapter().getCount();
	}
}
