package com.veldavel.xanimateclock.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

/**
 * Takes the system's battery broadcast (registered by XWLib.onCreate) into BatteryCore's shared
 * readings: the charge in percent, and offline while the device is plugged in; then refreshes
 * every battery core.
 */
public class BatteryReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
		int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
		BatteryCore.percent = scale > 0 ? level * 100 / scale : level;
		BatteryCore.offline = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
		BatteryCore.refreshAll();
	}
}
