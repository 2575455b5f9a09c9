package com.veldavel.xanimateclock.app;

import android.content.Context;

/**
 * What widget.xwl says about a widget, and where it comes from (a folder, or the assets of the
 * package whose context is packageContext).
 */
public class LocalWidgetInfo {
	public String id;
	public String widgetKey;
	public String sourcePath;
	public String title;
	public String author;
	public String version;
	public String name;
	public String label;
	public String group;
	public int align;
	public String mainFile;
	public Context packageContext;
	public String description;
}
