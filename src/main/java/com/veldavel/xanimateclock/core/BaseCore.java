package com.veldavel.xanimateclock.core;

import com.veldavel.xanimateclock.app.WidgetBase;

/**
 * A core whose values are labels filled by a slow update (network, location): init() loads its
 * settings and the labels it can give at once, and starts it; each update runs doUpdate on a
 * thread of its own, one at a time, and then redraws the widget.
 */
public abstract class BaseCore extends CommandHandler {

	/**
	 * When the last update finished, in milliseconds; 0 before the first.
	 */
	public long lastRefreshTime = 0;

	public BaseCore(WidgetBase widget) {
		super(widget);
	}

	/**
	 * Reads the core's settings; cores override it.
	 */
	public void loadPreferences() {
	}

	/**
	 * Gives the labels that need no update, before the first one.
	 */
	public void prepareLabels() {
	}

	/**
	 * Sets the labels that follow the settings rather than the update.
	 */
	protected void updateUnitLabels() {
	}

	public abstract void doUpdate();

	public void clearLabels() {
		clearValues();
	}

	/**
	 * Sets the settings' labels again and redraws the widget with the labels as they are.
	 */
	public void refreshLabels() {
		updateUnitLabels();
		if (widget != null) {
			widget.refresh();
		}
	}

	/**
	 * Started here rather than with the widget (autoStart is off), so the first update does not
	 * hold up the widget's loading.
	 */
	@Override
	public void init() {
		super.init();
		loadPreferences();
		prepareLabels();
		updateUnitLabels();
		setActive(true);
		setStarted(true);
		requestUpdate();
	}

	@Override
	public void refresh() {
		update();
	}

	@Override
	public void update() {
		new Thread(new Runnable() {
			public void run() {
				synchronized (BaseCore.this) {
					doUpdate();
					lastRefreshTime = System.currentTimeMillis();
					refreshLabels();
				}
			}
		}).start();
	}
}
