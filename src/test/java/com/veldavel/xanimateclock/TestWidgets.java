/*
 * Writes widget folders for tests. Each folder holds a widget.xwl with a title, author and
 * version, the given main.xul layout, and an 8x8 Icon.png. sampleFolder builds two such folders, a
 * digital clock and a CPU meter, in a new temporary directory. Each gets a solid bg.png that its
 * layout draws as the background image.
 */
package com.veldavel.xanimateclock;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/** Widget folders for tests: widget.xwl, main.xul and Icon.png. */
public class TestWidgets {

	public static File write(File widgets, String key, String title, String layout) throws Exception {
		File w = new File(widgets, key);
		w.mkdirs();
		// The title goes into a double-quoted XML attribute, and each file is written as UTF-8.
		Files.write(new File(w, "widget.xwl").toPath(),
				("<widget title=\"" + title + "\" author=\"tester\" version=\"1.0\"/>").getBytes("UTF-8"));
		Files.write(new File(w, "main.xul").toPath(), layout.getBytes("UTF-8"));
		png(new File(w, "Icon.png"), 0xff3366cc);
		return w;
	}

	public static void png(File file, int color) throws Exception {
		// An 8x8 ARGB bitmap filled with one colour and compressed as PNG, a format for which the
		// quality argument is ignored.
		Bitmap bmp = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		new Canvas(bmp).drawColor(color);
		FileOutputStream out = new FileOutputStream(file);
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	/** Two sample widgets in a new temporary folder. */
	public static File sampleFolder() throws Exception {
		// createTempDirectory returns a new folder on each call, so tests that use it do not share
		// widgets.
		File dir = Files.createTempDirectory("widgets").toFile();
		// write returns the widget folder, so bg.png lands next to that widget's main.xul.
		png(new File(write(dir, "digital", "Digital clock", "<window width=\"200\" height=\"100\">"
				+ "<image src=\"bg.png\" width=\"200\" height=\"100\"/><text id=\"time\" text=\"${Hour}:${Minute}\" left=\"20\" top=\"30\" size=\"30\"/>"
				+ "<clockCore/></window>"), "bg.png"), 0xff263238);
		png(new File(write(dir, "cpu", "CPU meter", "<window width=\"100\" height=\"100\">"
				+ "<image src=\"bg.png\" width=\"100\" height=\"100\"/><text id=\"cpu\" core=\"cpuCore\" text=\"${Percent}%\" left=\"10\" top=\"40\"/>"
				+ "<cpuCore/></window>"), "bg.png"), 0xff1b5e20);
		return dir;
	}
}
