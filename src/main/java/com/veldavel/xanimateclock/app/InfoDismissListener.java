/*
 * Dismiss listener that opens the info activity as soon as the dialog closes, using the XWLib
 * singleton as the Intent's context rather than the dialog or the activity.
 */
package com.veldavel.xanimateclock.app;

import android.content.DialogInterface;
import android.content.Intent;

import com.veldavel.xanimateclock.XWInfoActivity;
import com.veldavel.xanimateclock.XWLib;

class InfoDismissListener implements DialogInterface.OnDismissListener {

	final XWMainActivity activity;

	InfoDismissListener(XWMainActivity activity) {
		this.activity = activity;
	}

	public void onDismiss(DialogInterface dialog) {
		activity.startActivity(new Intent(XWLib.getInstance(), XWInfoActivity.class));
	}
}
