/*
 * Exposes one path inside a widget as a stream source; each openStream asks the widget to open it
 * anew, and isCacheable always returns true.
 */
package com.veldavel.xanimateclock.app;

import java.io.InputStream;

import com.veldavel.xanimateclock.util.StreamSource;

class WidgetStreamSource implements StreamSource {
	final WidgetBase widget;
	private final String path;

	WidgetStreamSource(WidgetBase widget, String path) {
		this.widget = widget;
		this.path = path;
	}

	@Override
	public boolean isCacheable() {
		return true;
	}

	@Override
	public InputStream openStream() {
		return this.widget.openStream(this.path);
	}
}
