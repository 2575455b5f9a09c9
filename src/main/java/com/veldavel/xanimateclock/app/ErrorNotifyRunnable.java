/*
 * Carries a widget and an exception so notifyError can run later as a posted task.
 */
package com.veldavel.xanimateclock.app;

class ErrorNotifyRunnable implements Runnable {
	final WidgetBase widget;
	private final Exception error;

	ErrorNotifyRunnable(WidgetBase widget, Exception error) {
		this.widget = widget;
		this.error = error;
	}

	@Override
	public void run() {
		this.widget.notifyError(this.error);
	}
}
