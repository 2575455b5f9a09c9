package com.veldavel.xanimateclock.app;

/**
 * Wraps a refresh of the widget so it can be posted and run later.
 */
class RefreshRunnable implements Runnable {
	final WidgetBase widget;

	RefreshRunnable(WidgetBase paramWidgetBase) {
		this.widget = paramWidgetBase;
	}

	@Override
	public void run() {
		this.widget.refresh();
	}
}
