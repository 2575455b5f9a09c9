package com.veldavel.xanimateclock.util;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Xml;

import com.veldavel.xanimateclock.app.AppInfo;
import com.veldavel.xanimateclock.app.LocalWidgetInfo;
import com.veldavel.xanimateclock.app.WidgetBase;
import com.veldavel.xanimateclock.core.BatteryCore;
import com.veldavel.xanimateclock.core.CommandHandler;
import com.veldavel.xanimateclock.core.CpuCore;
import com.veldavel.xanimateclock.core.NetMonitorCore;
import com.veldavel.xanimateclock.core.PhotoAlbumCore;
import com.veldavel.xanimateclock.core.PrefsStore;
import com.veldavel.xanimateclock.core.RamCore;
import com.veldavel.xanimateclock.core.WeatherCore;
import com.veldavel.xanimateclock.view.ButtonView;
import com.veldavel.xanimateclock.view.ClockHandSetting;
import com.veldavel.xanimateclock.view.CustomView;
import com.veldavel.xanimateclock.view.Hotspot;
import com.veldavel.xanimateclock.view.TextElement;
import com.veldavel.xanimateclock.view.WidgetItem;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Stack;

/**
 * Reads a widget folder: widget.xwl, whose root tag "widget" describes the widget in its
 * attributes, and the layout (main.xul unless widget.xwl names another), whose root tag "window"
 * holds the elements (text, image, button; nested elements are children; each is drawn over
 * those written before it), the cores (by the name their getCoreName() returns), the hotspots
 * and the menu items.
 */
public class WidgetFileReader {

	/**
	 * The widget.xwl at path as the widget lists show it; null when it can't be read.
	 */
	public static AppInfo readWidgetInfo(String path) {
		InputStream in = null;
		try {
			in = new FileInputStream(path);
			XmlPullParser parser = openRoot(in, "widget");
			File dir = new File(path).getParentFile();
			AppInfo info = new AppInfo();
			info.folderName = dir.getName();
			info.path = dir.getPath();
			info.lastModified = dir.lastModified();
			info.title = attr(parser, "title", info.folderName);
			info.author = attr(parser, "author", "");
			info.version = attr(parser, "version", "");
			info.name = attr(parser, "name", info.folderName);
			info.description = attr(parser, "description", "");
			info.type = CountParser.toInt(attr(parser, "type", "0"));
			return info;
		} catch (Exception e) {
			Log.w("WidgetFileReader", path + ": " + e);
			return null;
		} finally {
			close(in);
		}
	}

	/**
	 * Sets the widget's title, author, version, name, label, group, align and main file from the
	 * widget.xwl at path (in the owner package's assets for a packaged widget).
	 */
	public static void readWidgetInfo(String path, WidgetBase widget) {
		InputStream in = null;
		try {
			in = open(path, widget);
			XmlPullParser parser = openRoot(in, "widget");
			LocalWidgetInfo info = new LocalWidgetInfo();
			info.id = widget.getId();
			info.sourcePath = widget.getSourcePath();
			info.packageContext = widget.getOwnerContext();
			info.title = attr(parser, "title", widget.getWidgetKey());
			info.author = attr(parser, "author", "");
			info.version = attr(parser, "version", "");
			info.name = attr(parser, "name", widget.getWidgetKey());
			info.label = attr(parser, "label", info.title);
			info.group = attr(parser, "group", "");
			info.align = CountParser.toInt(attr(parser, "align", "0"));
			info.mainFile = attr(parser, "main", "main.xul");
			info.description = attr(parser, "description", "");
			widget.copyConfig(info);
		} catch (Exception e) {
			Log.w("WidgetFileReader", path + ": " + e);
		} finally {
			close(in);
		}
	}

	/**
	 * Reads the layout at path into the widget, then starts it (finishLoad); a layout that can't
	 * be read leaves nothing of it in the widget and reaches finishLoad as its error.
	 */
	public static void readLayout(String path, WidgetBase widget) {
		InputStream in = null;
		try {
			in = open(path, widget);
			XmlPullParser parser = openRoot(in, "window");
			AttributeSet attrs = Xml.asAttributeSet(parser);
			widget.readAttributes(attrs);
			// The open tags: an element, or null for any other tag.
			Stack open = new Stack();
			int event;
			while ((event = parser.next()) != XmlPullParser.END_DOCUMENT) {
				if (event == XmlPullParser.END_TAG) {
					if (!open.isEmpty()) {
						open.pop();
					}
				} else if (event == XmlPullParser.START_TAG) {
					ClockHandSetting parent = open.isEmpty() ? null : (ClockHandSetting) open.peek();
					open.push(readTag(parser.getName(), attrs, widget, parent));
				}
			}
		} catch (Exception e) {
			Log.e("WidgetFileReader", path, e);
			close(in);
			clear(widget);
			widget.finishLoad(e);
			return;
		}
		close(in);
		widget.start();
	}

	/**
	 * Makes the object of one tag and puts it into the widget; returns it when it is an element.
	 */
	private static ClockHandSetting readTag(String tag, AttributeSet attrs, WidgetBase widget,
			ClockHandSetting parent) throws XmlPullParserException {
		ClockHandSetting element = null;
		if ("text".equals(tag)) {
			element = new TextElement(widget);
		} else if ("image".equals(tag)) {
			element = new CustomView(widget);
		} else if ("button".equals(tag)) {
			element = new ButtonView(widget);
		}
		if (element != null) {
			element.readAttributes(attrs);
			// Each element goes before those written above it, so what is written later is
			// drawn on top of them and hit first.
			if (parent != null) {
				parent.insertElement(0, element);
			} else {
				widget.insertElement(0, element);
			}
			element.onAttach(widget);
			return element;
		}
		if ("hotspot".equals(tag)) {
			Hotspot hotspot = new Hotspot(widget);
			hotspot.readAttributes(attrs);
			widget.getHotspots().add(hotspot);
		} else if ("menuItem".equals(tag)) {
			WidgetItem item = new WidgetItem();
			item.readAttributes(attrs);
			widget.getButtons().add(item);
		} else {
			CommandHandler core = createCore(tag, widget);
			if (core == null) {
				throw new XmlPullParserException("unknown tag <" + tag + ">");
			}
			core.setId(tag);
			core.readAttributes(attrs);
			widget.addCore(core);
		}
		return null;
	}

	private static CommandHandler createCore(String name, WidgetBase widget) {
		if ("clockCore".equals(name)) {
			return new PrefsStore(widget);
		} else if ("weatherCore".equals(name)) {
			return new WeatherCore(widget);
		} else if ("cpuCore".equals(name)) {
			return new CpuCore(widget);
		} else if ("ramCore".equals(name)) {
			return new RamCore(widget);
		} else if ("batteryCore".equals(name)) {
			return new BatteryCore(widget);
		} else if ("netMonitorCore".equals(name)) {
			return new NetMonitorCore(widget);
		} else if ("photoAlbumCore".equals(name)) {
			return new PhotoAlbumCore(widget);
		}
		return null;
	}

	private static void clear(WidgetBase widget) {
		Iterator it = widget.getCores().iterator();
		while (it.hasNext()) {
			((CommandHandler) it.next()).destroy();
		}
		widget.getCores().clear();
		widget.getElements().clear();
		widget.getHotspots().clear();
		widget.getButtons().clear();
	}

	/**
	 * A file for a widget in a folder; an asset of the owner package otherwise.
	 */
	private static InputStream open(String path, WidgetBase widget) throws IOException {
		if (widget.isLocalFiles()) {
			return new FileInputStream(path);
		}
		Context owner = widget.getOwnerContext();
		if (owner == null) {
			throw new IOException("package " + widget.getOwnerPackage() + " not found");
		}
		return owner.getAssets().open(path.replace("//", "/"));
	}

	/**
	 * A parser standing on the root tag, which must be the given one.
	 */
	private static XmlPullParser openRoot(InputStream in, String root)
			throws XmlPullParserException, IOException {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(in, null);
		int event = parser.nextTag();
		if (event != XmlPullParser.START_TAG || !root.equals(parser.getName())) {
			throw new XmlPullParserException("the root tag is <" + parser.getName()
					+ ">, not <" + root + ">");
		}
		return parser;
	}

	private static String attr(XmlPullParser parser, String name, String def) {
		String s = parser.getAttributeValue(null, name);
		return s == null ? def : s;
	}

	private static void close(InputStream in) {
		if (in != null) {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
	}
}
