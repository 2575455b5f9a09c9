package com.veldavel.xanimateclock.app;

/**
 * Runs the widget's notifyReady step when executed, so it can be posted or deferred.
 */
class StartRunnable implements Runnable {
	final WidgetBase widget;

	StartRunnable(WidgetBase paramWidgetBase) {
		this.widget = paramWidgetBase;
	}

	@Override
	public void run() {
		this.widget.notifyReady();
	}
}
