package com.veldavel.xanimateclock.app;

/**
 * Defers the listener's onLoaded callback for this widget until the runnable is executed.
 */
class ListenerNotifyRunnable implements Runnable {
	final WidgetBase widget;
	private final XWidgetListener listener;

	ListenerNotifyRunnable(WidgetBase paramWidgetBase, XWidgetListener paramXWidgetListener) {
		this.widget = paramWidgetBase;
		this.listener = paramXWidgetListener;
	}

	@Override
	public void run() {
		this.listener.onLoaded(this.widget);
	}
}
