package com.veldavel.xanimateclock;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;

import com.veldavel.xanimateclock.app.XWidgetManager;
import com.veldavel.xanimateclock.appwidget.XWidgetMain1x1;
import com.veldavel.xanimateclock.appwidget.XWidgetMain2x2;
import com.veldavel.xanimateclock.appwidget.XWidgetMain3x3;
import com.veldavel.xanimateclock.appwidget.XWidgetMain4x4;

/**
 * Keeps the home-screen widgets going. Started by XWLib, the providers and its own alarm
 * (XWLib.scheduleService): after a process restart it brings back every placed widget from its
 * "widget<id>" preferences, then runs the cores' pending actions, whose updates redraw the widgets
 * whose values changed, and sets the alarm for the next pass. With no widget placed it stops.
 */
public class XWidgetService extends Service {

	private static final Class[] PROVIDERS = {XWidgetMain1x1.class, XWidgetMain2x2.class,
			XWidgetMain3x3.class, XWidgetMain4x4.class};

	/**
	 * Milliseconds between two passes; a clock's second hand moves once a second.
	 */
	static final int INTERVAL = 1000;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		XWidgetManager manager = XWidgetManager.getInstance(getApplicationContext());
		if (XWLib.isSdCardMounted()) {
			restoreWidgets(manager);
		}
		if (!manager.hasWidgets()) {
			stopSelf();
			return START_NOT_STICKY;
		}
		manager.runPendingActions(getApplicationContext());
		XWLib.scheduleService(INTERVAL);
		return START_STICKY;
	}

	/**
	 * Creates, as the provider's onUpdate does, each widget the home screen holds for one of the
	 * providers that has a folderName in its preferences and is not running yet.
	 */
	private void restoreWidgets(XWidgetManager manager) {
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
		for (int i = 0; i < PROVIDERS.length; i++) {
			int[] ids = appWidgetManager.getAppWidgetIds(new ComponentName(getApplicationContext(), PROVIDERS[i]));
			for (int j = 0; j < ids.length; j++) {
				if (manager.getWidget(ids[j]) == null && XWLib.getStringPrefFromFile("widget" + ids[j],
						getApplicationContext(), "folderName", null) != null) {
					manager.createWidget(ids[j], PROVIDERS[i].getName());
				}
			}
		}
	}
}
