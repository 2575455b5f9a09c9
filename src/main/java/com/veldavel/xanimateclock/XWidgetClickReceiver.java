package com.veldavel.xanimateclock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.veldavel.xanimateclock.app.WidgetInstance;
import com.veldavel.xanimateclock.app.WidgetManager;

/**
 * Background taps resize the hotspots if the bounds changed, then show the widget menu unless it
 * is disabled. Other taps need index > 0, appWidgetId > 0 and a non-empty onClick.
 */
public class XWidgetClickReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (context != null && intent != null) {
			boolean isBgClick = intent.getBooleanExtra("bgClick", false);
			if (isBgClick) {
				int appWidgetId = intent.getIntExtra("appWidgetId", 0);
				if (appWidgetId > 0) {
					WidgetInstance widget = WidgetManager.getInstance(context.getApplicationContext()).getWidget(appWidgetId);
					if (widget != null) {
						if (widget.getHotspots().size() > 0) {
							int w = Math.abs(intent.getSourceBounds().width());
							int h = Math.abs(intent.getSourceBounds().height());
							// Bounds are saved and the hotspots re-initialized only when the size
							// differs, so repeated taps at the same size skip this work.
							if (widget.getBoundWidth() != w || widget.getBoundHeight() != h) {
								widget.setBoundWidth(w);
								widget.setBoundHeight(h);
								widget.putSetting("boundWidth", w);
								widget.putSetting("boundHeight", h);
								widget.setHotspotsInited(true);
								widget.putSetting("isHotspotsInited", true);
								widget.initHotspots(w, h);
							}
						}
						if (! XWLib.isWidgetMenuDisabled)
							widget.showWidgetMenu();
					}
				}
			}
			else {
				int index = intent.getIntExtra("index", 0);
				if (index > 0) {
					int appWidgetId = intent.getIntExtra("appWidgetId", 0);
					if (appWidgetId > 0) {
						String arg = intent.getStringExtra("onClick");
						if (arg != null && ! "".equals(arg)) {
							WidgetInstance widget = XWLib.widgetManager.getWidget(appWidgetId);
							if (widget != null) {
								XWLib.performClick(widget, intent.getStringExtra("core"), arg);
							}
						}
					}
				}
			}
		}
	}
}
