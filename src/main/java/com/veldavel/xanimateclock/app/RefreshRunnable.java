/*
 * Lets a widget's refresh call be posted and run later as a task.
 */
package com.veldavel.xanimateclock.app;

class RefreshRunnable implements Runnable {
	final WidgetBase widget;

	RefreshRunnable(WidgetBase widget) {
		this.widget = widget;
	}

	@Override
	public void run() {
		this.widget.refresh();
	}
}
