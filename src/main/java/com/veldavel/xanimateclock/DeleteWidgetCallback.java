package com.veldavel.xanimateclock;

import com.veldavel.xanimateclock.app.XWidgetManager;

import java.util.List;

/**
 * Run once a local widget's folder is deleted: the stored scan is dropped and the item at
 * position leaves the shown list.
 */
class DeleteWidgetCallback implements Runnable {
	final XWConfigActivity activity;
	private final int position;

	DeleteWidgetCallback(XWConfigActivity activity, int position) {
		this.activity = activity;
		this.position = position;
	}

	public void run() {
		XWidgetManager.getAppInstance().clearWidgetList();
		List items = activity.localAdapter.getItems();
		if (items != null && position < items.size()) {
			items.remove(position);
		}
		activity.localAdapter.notifyDataSetChanged();
		activity.updateCounter();
	}
}
