package com.veldavel.xanimateclock;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Shows the zone list once ZoneLoaderTask has filled it.
 */
class ZoneHandler extends Handler {

	ZoneHandler(XWTimeZoneSelectActivity activity) {
		super(Looper.getMainLooper());
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		activity.refreshAdapter();
	}

	final XWTimeZoneSelectActivity activity;
}
