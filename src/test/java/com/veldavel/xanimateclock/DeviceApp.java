package com.veldavel.xanimateclock;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;

/**
 * The app as the tests start it: Robolectric's device reports no free memory, so the device's
 * figure is set before XWLib sizes its caches from it. A test that starts no stub server still
 * reaches no outside host: its requests go to a local port where nothing listens, so they fail at
 * once, as on a device without network, and no earlier test's request is left waiting.
 */
public class DeviceApp extends XWLib {
	@Override
	public void onCreate() {
		if (System.getProperty("xanimateclock.server") == null)
			System.setProperty("xanimateclock.server", "http://127.0.0.1:1");
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		info.availMem = 512L * 1024 * 1024;
		info.totalMem = 2048L * 1024 * 1024;
		shadowOf((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
		super.onCreate();
	}
}
