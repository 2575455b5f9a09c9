package com.veldavel.xanimateclock;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;

/**
 * The app as the tests start it: Robolectric's device reports no free memory, so the device's
 * figure is set before XWLib sizes its caches from it.
 */
public class DeviceApp extends XWLib {
	@Override
	public void onCreate() {
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		info.availMem = 512L * 1024 * 1024;
		info.totalMem = 2048L * 1024 * 1024;
		shadowOf((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
		super.onCreate();
	}
}
