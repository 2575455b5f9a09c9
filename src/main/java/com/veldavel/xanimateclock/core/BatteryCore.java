/*
 * Serves battery readings from static fields shared by every instance, so writing percent or
 * offline changes what every widget sees. Each instance joins a static list when built and leaves
 * it in destroy, and refreshAll walks that list. getValue works out its answers when asked instead
 * of storing them with setValue.
 */
package com.veldavel.xanimateclock.core;

import com.veldavel.xanimateclock.app.WidgetBase;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BatteryCore extends CommandHandler {

	public BatteryCore(WidgetBase widget) {
		super(widget);
		setAutoUpdate(false);
		setUpdateInterval(0);
		try {
			instances.add(this);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	@Override
	public String getValue(String key) {
		if (keyMatches(key, "Percent"))
			return (new StringBuilder(String.valueOf(percent))).toString();
		if (keyMatches(key, "Tenth"))
			return (new StringBuilder(String.valueOf(percent / 10))).toString();
		if (keyMatches(key, "Status"))
			return !offline ? "online" : "offline";
		if (keyMatches(key, "isCharging"))
			return !offline ? "false" : "true";
		if (keyMatches(key, "LifeTime"))
			return "00:00";
		// A key that matches none of the names above yields null.
		return !keyMatches(key, "FullTime") ? null : "00:00";
	}

	public static void refreshAll() {
		for (Iterator iterator = instances.iterator(); iterator.hasNext(); ) {
			BatteryCore batterycore = (BatteryCore) iterator.next();
			// Each refresh is caught on its own, so one failing widget does not stop the rest.
			try {
				batterycore.refresh();
			} catch (Exception exception) {
				exception.printStackTrace();
			}
		}

	}

	@Override
	public void destroy() {
		try {
			instances.remove(this);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		super.destroy();
	}

	@Override
	public String getCoreName() {
		return "batteryCore";
	}

	private static List instances = new ArrayList();
	public static int percent = 0;
	public static boolean offline = false;
	public static boolean active = true;

}
