package com.veldavel.xanimateclock.app;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.veldavel.xanimateclock.XWConfigActivity;

/**
 * Registered by both main screens: a widget installed, a reload asked for or a package added,
 * changed, removed or replaced reloads the screen's local list; a package's own widgets reload too.
 */
public class PackageChangeReceiver extends BroadcastReceiver {
	final Activity activity;

	public PackageChangeReceiver(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Uri data = intent.getData();
		if (data != null && "package".equals(data.getScheme())) {
			XWidgetManager.getInstance(context).reloadWidgetsOfPackage(data.getSchemeSpecificPart());
		}
		if (activity instanceof XWMainActivity) {
			((XWMainActivity) activity).reloadLocal();
		} else if (activity instanceof XWConfigActivity) {
			((XWConfigActivity) activity).loadWidgetList();
		}
	}
}
