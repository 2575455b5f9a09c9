package com.veldavel.xanimateclock.app;

/**
 * Runs the widget's notifyReady step when executed, so it can be posted or deferred.
 */
class StartRunnable implements Runnable {
	final WidgetBase widget;

	StartRunnable(WidgetBase widget) {
		this.widget = widget;
	}

	@Override
	public void run() {
		this.widget.notifyReady();
	}
}
