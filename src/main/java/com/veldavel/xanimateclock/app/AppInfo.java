package com.veldavel.xanimateclock.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.veldavel.xanimateclock.XWLib;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * One widget as the widget lists show it, read from its widget.xwl
 * (WidgetFileReader.readWidgetInfo).
 */
public class AppInfo {
	public String title;
	public String author;
	public String version;
	public String name;
	public String description;
	public int type;
	/**
	 * The widget's folder name under the widgets directory, its key.
	 */
	public String folderName;
	/**
	 * The folder holding widget.xwl.
	 */
	public String path;
	public long lastModified;
	/**
	 * The owner package's context for a widget in another package's assets, else null.
	 */
	public Context packageContext;
	/**
	 * A widget still packed in a zip file, else null.
	 */
	public ZipFile archive;
	/**
	 * Position in the list it is shown in.
	 */
	public int index;

	public String getTitle() {
		return title;
	}

	/**
	 * The line under the title: author and version.
	 */
	public String getInfo() {
		String info = author != null ? author : "";
		if (version != null && version.length() > 0) {
			info = info.length() > 0 ? info + "  v" + version : "v" + version;
		}
		return info;
	}

	/**
	 * The picture shown for the widget: its preview.jpg, or Icon.png when there is no preview.
	 */
	public String getIconPath() {
		String preview = path + File.separator + "preview.jpg";
		return XWLib.fileExists(preview) ? preview : path + File.separator + "Icon.png";
	}

	public Bitmap getCachedIcon(LruCache cache) {
		return cache == null ? null : (Bitmap) cache.get(getIconPath());
	}

	/**
	 * Opens the archive's entry of that file name, in whichever folder of the archive it is;
	 * null when there is none.
	 */
	public InputStream openEntry(String fileName) {
		if (archive == null) {
			return null;
		}
		Enumeration entries = archive.entries();
		while (entries.hasMoreElements()) {
			ZipEntry entry = (ZipEntry) entries.nextElement();
			String n = entry.getName();
			if (!entry.isDirectory()
					&& (n.equalsIgnoreCase(fileName) || n.toLowerCase().endsWith("/" + fileName.toLowerCase()))) {
				try {
					return archive.getInputStream(entry);
				} catch (IOException e) {
					return null;
				}
			}
		}
		return null;
	}
}
