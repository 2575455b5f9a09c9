/*
 * Widget provider whose behaviour the sized provider classes inherit. It handles the app's custom
 * broadcast or a standard update by running onUpdate for the given widget id, or for every id of
 * this provider when none is given. onUpdate starts the widget service and, when the SD card is
 * mounted, builds a widget object for each id whose prefs hold a folder name, or pauses the object
 * if it already exists. onlyCreateDefault comes from the broadcast extra and applies to the next
 * widget created. Deleting a widget drops it and its prefs file, and disabling the provider with
 * no widgets left stops the service and ends the process.
 */
package com.veldavel.xanimateclock.appwidget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.veldavel.xanimateclock.XWLib;
import com.veldavel.xanimateclock.XWidgetService;
import com.veldavel.xanimateclock.app.WidgetBase;
import com.veldavel.xanimateclock.app.XWidgetManager;
import com.veldavel.xanimateclock.util.CountParser;
import com.veldavel.xanimateclock.util.PageCalculator;

import java.io.File;

public class XWidgetMain1x1 extends AppWidgetProvider {

	/**
	 * When true, the next widget built in onUpdate uses createDefaultWidget instead of
	 * createWidget; it is reset to false right after that widget is made.
	 */
	public boolean onlyCreateDefault = false;
	
    @Override
    public void onReceive(Context context, Intent intent) {
        if (context != null) {       	
    		final String action = intent.getAction();
    		if ("com.veldavel.xanimateclock.XWAction".equalsIgnoreCase(action) || AppWidgetManager.ACTION_APPWIDGET_UPDATE.equalsIgnoreCase(action)) {
    	        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
    	        int widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
    	        // A missing extra yields INVALID_APPWIDGET_ID, which is 0, so it fails this test
    	        // and takes the all-widgets branch.
    	        if (widgetId > 0) {	// update only the given widget
    	        	int[] widgetIds = {widgetId};
    	        	onlyCreateDefault = intent.getBooleanExtra("onlyCreateDefWidget", false);
    	        	onUpdate(context, appWidgetManager, widgetIds);
    	        } else {	// no id given: update all widgets of this provider
    		        int[] allWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, getClass()));
    		        // onUpdate is not called when this provider has no placed widgets.
    		        if (allWidgetIds.length > 0) {
    		        	onUpdate(context, appWidgetManager, allWidgetIds);
    		        }
    	        }
    		} else {
    			super.onReceive(context, intent);
    		}
        }
    }
    
	@Override
	public void onAppWidgetOptionsChanged(Context context,
			AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
		// The new minimum sizes pass through CountParser.toBoundSize before they are compared with
		// the widget's stored limits.
		int minW = CountParser.toBoundSize(newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH));
		int minH = CountParser.toBoundSize(newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT));
		WidgetBase widget = XWidgetManager.getAppInstance().getWidget(appWidgetId);
		if (widget != null) {
			widget.getWidthLimit();
			widget.getHeightLimit();
			// Only a size that differs from the stored limits is saved to the widget's prefs and
			// passed to onMeasured; the widget is also frozen and its hotspots are marked as set
			// up.
			if (widget.getWidthLimit() != minW || widget.getHeightLimit() != minH) {
				widget.setWidthLimit(minW);
				widget.setHeightLimit(minH);
				widget.writeInt("boundWidth", minW);
				widget.writeInt("boundHeight", minH);
				widget.setFrozen(true);
				widget.writeBoolean("isHotspotsInited", true);
				widget.onMeasured(minW, minH);
			}
		}
		super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
	}


	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		android.util.Log.i("test3", getClass().getName() + " onUpdate " );
		// The service is started on every update, even when the SD card is not mounted.
		context.startService(new Intent(context.getApplicationContext(), XWidgetService.class));
		if (XWLib.isSdCardMounted()) {
			XWLib.isBusy = true;
			final int N = appWidgetIds.length;
			for (int i = 0; i < N; i++) {
				int widgetId = appWidgetIds[i];
				AppWidgetProviderInfo info = appWidgetManager.getAppWidgetInfo(widgetId);
				PageCalculator.pageCount(info.minHeight, 4.0F);
				PageCalculator.pageCount(info.minWidth, 4.0F);
				if (widgetId > 0) {
					// Only ids whose prefs file, named "widget" plus the id, holds a folderName
					// are handled; other ids are skipped.
					String folderName = XWLib.getStringPrefFromFile("widget" + widgetId, context.getApplicationContext(), "folderName", null);
					if (folderName != null) {
						WidgetBase w = XWidgetManager.getAppInstance().getWidget(widgetId);
						// A widget missing from the manager is created, as a default one if the
						// broadcast asked for that; a widget that already exists is paused
						// instead.
						if (w == null) {
							if (!onlyCreateDefault) {
								w = XWidgetManager.getAppInstance().createWidget(
										widgetId, getClass().getName());
							} else {
								w = XWidgetManager.getAppInstance().createDefaultWidget(
										widgetId, getClass().getName());
							}
							onlyCreateDefault = false;
						} else {
							w.onPause();
						}
						if (w == null) {
							continue;
						}
					}
				}
		    }
		}
	}
	
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		Log.i("XWidgetMain1x1", "...onDeleted");
		super.onDeleted(context, appWidgetIds);
		// For each deleted id, the widget is removed from the manager and its file widget<id>.xml
		// is deleted from the shared_prefs folder next to filesDir.
		for (int i = 0; i < appWidgetIds.length; i++) {
			XWidgetManager.getInstance(context.getApplicationContext()).removeWidget(appWidgetIds[i]);		
			File f = new File(context.getApplicationContext().getFilesDir().getParentFile().getPath() + "/shared_prefs", "widget" + appWidgetIds[i] + ".xml");
			if (f.exists()) {
				f.delete();
			}
			System.gc();
		}
		// Once no widgets remain, the widget service is started once more.
		if (!XWidgetManager.getInstance(context.getApplicationContext()).hasWidgets()) {
			context.getApplicationContext().startService(new Intent(context.getApplicationContext(), XWidgetService.class));
		}
	}

	@Override
	public void onDisabled(Context context) {
		Log.i("XWidgetMain1x1", "...onDisabled");
		super.onDisabled(context);
		System.gc();
		// The service is stopped and the process ended only when the manager holds no widgets;
		// otherwise disabling has no further effect.
		if (XWidgetManager.getInstance(context.getApplicationContext()).getAllWidgets().size() == 0) {
			XWLib.stopWidgetService();
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(0);
		}
	}

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
		Log.i("XWidgetMain1x1", "...onEnabled");
	}
}
