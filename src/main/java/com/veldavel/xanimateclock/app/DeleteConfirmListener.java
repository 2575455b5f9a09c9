package com.veldavel.xanimateclock.app;

import android.content.DialogInterface;

/**
 * OK button of the delete dialog: deletes the widget, and runs onDelete once it is gone. A
 * package widget only opens the uninstall screen, so onDelete does not run for it.
 */
class DeleteConfirmListener implements DialogInterface.OnClickListener {
	private final AppInfo data;
	private final Runnable onDelete;

	DeleteConfirmListener(AppInfo data, Runnable onDelete) {
		this.data = data;
		this.onDelete = onDelete;
	}

	public void onClick(DialogInterface dialog, int which) {
		if (XWidgetManager.getAppInstance().deleteWidget(data) && onDelete != null) {
			onDelete.run();
		}
	}
}
