package com.veldavel.xanimateclock;

import android.app.Activity;
import android.os.Bundle;

import com.veldavel.xanimateclock.app.WidgetBase;
import com.veldavel.xanimateclock.app.XWidgetManager;
import com.veldavel.xanimateclock.core.CommandHandler;

/**
 * Base of the screens that edit one core of one widget: the intent names the widget
 * ("appWidgetId") and the core's key in it ("core", CommandHandler.getCoreKey()).
 */
public class BaseCoreActivity extends Activity {

	protected int appWidgetId = 0;
	protected String coreKey;
	/**
	 * Set while a refresh is due on the screen's return from a screen it opened.
	 */
	protected boolean refreshPending = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appWidgetId = getIntent().getIntExtra("appWidgetId", 0);
		coreKey = getIntent().getStringExtra("core");
	}

	/**
	 * The widget of the intent, or null when no such widget is running.
	 */
	public WidgetBase getWidgetData() {
		return XWidgetManager.getAppInstance().getWidget(appWidgetId);
	}

	/**
	 * The core of the intent in its widget, or null.
	 */
	public CommandHandler getCommandHandler() {
		WidgetBase widget = getWidgetData();
		if (widget == null)
			return null;
		return widget.findCoreByName(coreKey);
	}
}
