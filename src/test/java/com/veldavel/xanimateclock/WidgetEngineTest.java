/*
 * Tests the widget engine through XWidgetView. load() writes a widget folder with two solid PNGs,
 * creates the view, runs reload() on the calling thread, then measures and lays out the view so it
 * can be drawn into a 200x200 bitmap. The tests check pixels, resolved text values, visibility and
 * hit tests through WidgetBase's lookup methods. One test uses renderAsync() inside an activity
 * instead and waits for the size to arrive. Native graphics mode gives real pixel colours.
 */
package com.veldavel.xanimateclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.veldavel.xanimateclock.app.WidgetBase;
import com.veldavel.xanimateclock.app.XWidgetView;
import com.veldavel.xanimateclock.core.CommandHandler;
import com.veldavel.xanimateclock.view.ClockHandSetting;
import com.veldavel.xanimateclock.view.TextElement;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A widget folder loaded into an XWidgetView: drawn with the time and the second hand, a hotspot
 * hiding and showing a text, a broken layout showing its error; and the rules values and hit
 * tests rest on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetEngineTest {

	/**
	 * The hand is a 4x90 image at left 98, top 10, with its pivot at the bottom centre (0.5, 1.0),
	 * so it turns around (100, 100). Its angle comes from ${SecondPercent}. The hotspot covers the
	 * time text and toggles its visibility.
	 */
	static final String LAYOUT = "<window id='clock' width='200' height='200'>"
			+ "<image id='bg' src='bg.png' left='0' top='0' width='200' height='200'/>"
			+ "<text id='time' text='${Hour}:${Minute}' left='60' top='20' size='20' color='#ffffff'/>"
			+ "<image id='hand' src='hand.png' label='${SecondPercent}' left='98' top='10'"
			+ " width='4' height='90' pivotX='0.5' pivotY='1.0'/>"
			+ "<text id='cpu' core='cpuCore' text='${Percent}%' left='10' top='170'/>"
			+ "<netMonitorCore/><clockCore/><cpuCore/>"
			+ "<hotspot left='50' top='10' width='100' height='40' command='!ShowHideObj=time'/>"
			+ "<menuItem label='12/24 hour clock' command='!Switch24Hour' target='clockCore'/>"
			+ "</window>";

	@Before
	public void mount() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/**
	 * A solid PNG of w x h. bg.png is only 20x20 but is drawn at 200x200, so the drawn image must
	 * be scaled up to fill the window.
	 */
	static void png(File f, int w, int h, int color) throws Exception {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		FileOutputStream os = new FileOutputStream(f);
		b.compress(Bitmap.CompressFormat.PNG, 100, os);
		os.close();
	}

	static XWidgetView load(String key, String layout) throws Exception {
		File dir = new File(XWLib.getWidgetsDirectory(), key);
		dir.mkdirs();
		write(new File(dir, "widget.xwl"), "<widget title='Test clock' author='me' version='1.0'/>");
		write(new File(dir, "main.xul"), layout);
		png(new File(dir, "bg.png"), 20, 20, Color.BLUE);
		png(new File(dir, "hand.png"), 4, 90, Color.RED);
		XWidgetView view = new XWidgetView(RuntimeEnvironment.getApplication(), 7, key, null);
		view.getXwidget().reload(); // what renderAsync's thread does
		// A measure spec of 0 is UNSPECIFIED for both sides, so the view sizes itself from the
		// window: 200x200 in LAYOUT.
		view.measure(0, 0);
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		return view;
	}

	static void write(File f, String text) throws Exception {
		FileOutputStream os = new FileOutputStream(f);
		os.write(text.getBytes("UTF-8"));
		os.close();
	}

	/**
	 * The bitmap is fixed at 200x200, the size of LAYOUT's window.
	 */
	static Bitmap draw(XWidgetView view) {
		Bitmap b = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(b));
		return b;
	}

	@Test
	public void widgetFolderDrawsTimeAndSecondHandAndHotspotTogglesText() throws Exception {
		// Around the full minute the second hand's tip lies under the time text: start clear of it.
		int second;
		while ((second = Integer.parseInt(new SimpleDateFormat("ss").format(new Date()))) >= 50 || second < 5)
			Thread.sleep(250);
		// The minute is read before loading, and the shown minute must equal it or the minute read
		// afterwards, in case it turns in between.
		String before = new SimpleDateFormat("mm").format(new Date());
		XWidgetView view = load("clock1", LAYOUT);
		WidgetBase w = view.getXwidget();
		assertEquals("Test clock", w.getTitle());
		assertEquals(200, view.getMeasuredWidth());
		assertEquals(200, view.getMeasuredHeight());

		TextElement time = (TextElement) w.findElementByName("time");
		String shown = time.getDisplayText();
		assertTrue(shown, shown.matches("\\d\\d:\\d\\d"));
		String minute = shown.substring(3);
		assertTrue(shown, minute.equals(before)
				|| minute.equals(new SimpleDateFormat("mm").format(new Date())));
		String cpu = ((TextElement) w.findElementByName("cpu")).getDisplayText();
		assertTrue(cpu, cpu.matches("\\d+%"));

		CommandHandler clock = w.findCoreByName("clockCore");
		// SecondPercent is a percentage of a full turn, so multiplying by 3.6 gives degrees: 50
		// gives 180.
		float angle = Float.parseFloat(clock.getValue("SecondPercent")) * 3.6f;
		ClockHandSetting hand = w.findElementByLabel("${SecondPercent}");
		assertEquals(angle, hand.getAngle(), 0.01f);

		Bitmap b = draw(view);
		double rad = Math.toRadians(angle);
		// A point 70 px from the pivot along the 90 px hand. Angle 0 points up, so y subtracts the
		// cosine; at 90 degrees the point is (170, 100).
		int tipX = (int) Math.round(100 + 70 * Math.sin(rad));
		int tipY = (int) Math.round(100 - 70 * Math.cos(rad));
		assertEquals(Color.RED, b.getPixel(tipX, tipY));
		assertEquals(Color.BLUE, b.getPixel(190, 100));

		// second hand off: that pixel shows the background
		hand.showSecondHand = false;
		assertEquals(Color.BLUE, draw(view).getPixel(tipX, tipY));

		// The time text is drawn white inside the box whitePixels scans. A click at (100, 30)
		// falls in the hotspot (x 50..149, y 10..49) and runs !ShowHideObj=time.
		assertTrue(whitePixels(b) > 0);
		click(view, 100, 30);
		assertFalse(time.isVisible());
		// Once hidden, the text leaves no white pixel in that box.
		assertEquals(0, whitePixels(draw(view)));
		click(view, 100, 30);
		assertTrue(time.isVisible());
	}

	/** White pixels where the time text is written. */
	static int whitePixels(Bitmap b) {
		// Scans x 60..149 and y 20..49, a box starting at the time text's left and top.
		int n = 0;
		for (int x = 60; x < 150; x++) {
			for (int y = 20; y < 50; y++) {
				n += b.getPixel(x, y) == Color.WHITE ? 1 : 0;
			}
		}
		return n;
	}

	/**
	 * Only ACTION_DOWN is sent before performClick, so the click relies on the view keeping the
	 * position of the down event.
	 */
	static void click(XWidgetView view, int x, int y) {
		long t = SystemClock.uptimeMillis();
		view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.performClick();
	}

	@Test
	public void viewLoadedOnItsThreadTakesTheWidgetsSize() throws Exception {
		// TestWidgets.write also adds widget.xwl and Icon.png; this window is 200x150.
		TestWidgets.write(new File(XWLib.getWidgetsDirectory()), "async", "Async", "<window width='200' height='150'/>");
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		FrameLayout root = new FrameLayout(activity);
		activity.setContentView(root);
		XWidgetView view = new XWidgetView(activity, 8, "async", null);
		// -2 is WRAP_CONTENT for both sides, so the size can come only from the loaded widget.
		root.addView(view, new FrameLayout.LayoutParams(-2, -2));
		view.renderAsync();
		// Polls up to 100 times, 20 ms apart, idling the main looper so the size posted after the
		// background load is applied.
		for (int i = 0; i < 100 && view.getHeight() != 150; i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		assertEquals(200, view.getWidth());
		assertEquals(150, view.getHeight());
	}

	@Test
	public void brokenLayoutShowsTheErrorText() throws Exception {
		// The text element is never closed, so the layout is not well-formed XML.
		XWidgetView view = load("broken", "<window width='200' height='200'><text id='a'></window>");
		WidgetBase w = view.getXwidget();
		// The load error replaces the whole layout with a single text element and no cores.
		assertEquals(1, w.getElements().size());
		TextElement error = (TextElement) w.getElements().get(0);
		assertTrue(error.getText(), error.getText().startsWith("Widget loding error:"));
		assertTrue(w.getCores().isEmpty());
	}

	@Test
	public void valuesResolveThroughTheElementsCoreOrTheFirstCoreKnowingThem() throws Exception {
		XWidgetView view = load("clock2", LAYOUT);
		WidgetBase w = view.getXwidget();
		CommandHandler clock = w.findCoreByName("clockCore");
		CommandHandler cpu = w.findCoreByName("cpuCore");
		// Percent is set on two cores with different values, to show which core each text reads.
		clock.setValue("Percent", "clock");
		cpu.setValue("Percent", 42);
		TextElement time = (TextElement) w.findElementByName("time");
		// no core named: every core in turn (the net core knows only its speeds); unknown names stay
		// as written
		assertEquals("clock ${Nothing}", time.resolveValue("${percent} ${Nothing}"));
		// The cpu text names cpuCore, so it shows 42 even though the clock core also knows
		// Percent.
		assertEquals("42%", ((TextElement) w.findElementByName("cpu")).getDisplayText());
		// a hand whose value is not a number does not turn
		ClockHandSetting hand = w.findElementByName("hand");
		clock.setValue("SecondPercent", "n/a");
		// "n/a" gives an angle of 0.
		assertEquals(0f, hand.getAngle(), 0f);
	}

	@Test
	public void hitTestsFindTheTopmostVisibleElementAndChildInLocalCoordinates() throws Exception {
		// top (10, 10, 50x50) holds child at (5, 5) relative to itself, so child covers window x
		// and y 15..24. Both hotspots cover the corner, and the first is disabled.
		XWidgetView view = load("nested", "<window width='100' height='100'>"
				+ "<image id='under' left='0' top='0' width='100' height='100'/>"
				+ "<image id='top' left='10' top='10' width='50' height='50'>"
				+ "<image id='child' left='5' top='5' width='10' height='10'/></image>"
				+ "<hotspot left='0' top='0' width='20' height='20' enabled='false' command='!a'/>"
				+ "<hotspot left='0' top='0' width='30' height='30' command='!b'/>"
				+ "</window>");
		WidgetBase w = view.getXwidget();
		ClockHandSetting top = w.findElementByName("top");
		assertSame(top, w.findElementByName("child").getParentElement());
		// (18, 18) lies in child's window box, and child is found ahead of both top and under.
		assertEquals("child", w.findElementAt(18, 18).getId());
		// (40, 40) is inside top but outside child.
		assertSame(top, w.findElementAt(40, 40));
		top.setVisible(false);
		// With top hidden, its child is skipped as well, and under is found instead.
		assertEquals("under", w.findElementAt(18, 18).getId());
		// (5, 5) lies in both hotspots; the disabled !a is passed over, giving !b.
		assertEquals("!b", w.findHotspotAt(5, 5).getCommand());
		// (50, 50) lies outside both hotspots.
		assertNull(w.findHotspotAt(50, 50));
	}
}
