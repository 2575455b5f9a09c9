package com.veldavel.xanimateclock.app;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts only directories that directly contain a widget.xwl file.
 */
class WidgetFolderFilter implements FileFilter {
	final XWidgetManager manager;

	WidgetFolderFilter(XWidgetManager paramXWidgetManager) {
		this.manager = paramXWidgetManager;
	}

	@Override
	public boolean accept(File paramFile) {
		return (paramFile.isDirectory()) &&
				(new File(paramFile, "widget.xwl").exists());
	}
}
