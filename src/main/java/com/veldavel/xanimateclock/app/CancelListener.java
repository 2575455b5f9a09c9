package com.veldavel.xanimateclock.app;

import android.content.DialogInterface;

/**
 * Cancel button of the delete dialog: closes it and deletes nothing.
 */
class CancelListener implements DialogInterface.OnClickListener {

	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
