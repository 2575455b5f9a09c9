/*
 * Accepts only directories that contain a widget.xwl file, so listing a folder with it yields the
 * installed widget folders.
 */
package com.veldavel.xanimateclock.app;

import java.io.File;
import java.io.FileFilter;

class WidgetFolderFilter implements FileFilter {
	final XWidgetManager manager;

	WidgetFolderFilter(XWidgetManager manager) {
		this.manager = manager;
	}

	@Override
	public boolean accept(File file) {
		return (file.isDirectory()) &&
				(new File(file, "widget.xwl").exists());
	}
}
