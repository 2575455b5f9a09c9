/*
 * Posts a listener's onLoaded callback for one widget as a task that runs later.
 */
package com.veldavel.xanimateclock.app;

class ListenerNotifyRunnable implements Runnable {
	final WidgetBase widget;
	private final XWidgetListener listener;

	ListenerNotifyRunnable(WidgetBase widget, XWidgetListener listener) {
		this.widget = widget;
		this.listener = listener;
	}

	@Override
	public void run() {
		this.listener.onLoaded(this.widget);
	}
}
