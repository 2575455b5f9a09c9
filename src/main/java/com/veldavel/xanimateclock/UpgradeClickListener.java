package com.veldavel.xanimateclock;

import android.content.Context;
import android.content.DialogInterface;

/**
 * The free-version notice's upgrade button: opens the pro version's market page.
 */
public class UpgradeClickListener implements DialogInterface.OnClickListener {
	final Context context;

	public UpgradeClickListener(Context context) {
		this.context = context;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		XWLib.openProVersion(context);
	}
}
