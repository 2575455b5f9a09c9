package com.veldavel.xanimateclock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.veldavel.xanimateclock.app.WidgetBase;
import com.veldavel.xanimateclock.app.XWidgetManager;

/**
 * Background taps resize the hotspots if the bounds changed, then run the widget's tap command
 * (its "onClick" setting; the widget menu when none is set) unless the widget menu is disabled.
 * Other taps need index > 0, appWidgetId > 0 and a non-empty onClick.
 */
public class XWidgetClickReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (context != null && intent != null) {
			if (intent.getBooleanExtra("bgClick", false)) {
				int appWidgetId = intent.getIntExtra("appWidgetId", 0);
				if (appWidgetId > 0) {
					WidgetBase widget = XWidgetManager.getInstance(context.getApplicationContext()).getWidget(appWidgetId);
					if (widget != null) {
						if (widget.getHotspots().size() > 0) {
							int w = Math.abs(intent.getSourceBounds().width());
							int h = Math.abs(intent.getSourceBounds().height());
							// Bounds are saved and the hotspots re-initialized only when the size
							// differs, so repeated taps at the same size skip this work.
							if (widget.getWidthLimit() != w || widget.getHeightLimit() != h) {
								widget.setWidthLimit(w);
								widget.setHeightLimit(h);
								widget.writeInt("boundWidth", w);
								widget.writeInt("boundHeight", h);
								widget.setFrozen(true);
								widget.writeBoolean("isHotspotsInited", true);
								widget.onMeasured(w, h);
							}
						}
						if (! XWLib.isWidgetMenuDisabled)
							widget.runClickCommand();
					}
				}
			}
			else {
				int index = intent.getIntExtra("index", 0);
				if (index > 0) {
					int appWidgetId = intent.getIntExtra("appWidgetId", 0);
					if (appWidgetId > 0) {
						String command = intent.getStringExtra("onClick");
						if (command != null && ! "".equals(command)) {
							WidgetBase widget = XWLib.widgetManager.getWidget(appWidgetId);
							if (widget != null) {
								XWLib.performClick(widget, intent.getStringExtra("core"), command);
							}
						}
					}
				}
			}
		}
	}
}
