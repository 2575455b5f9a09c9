/*
 * Finishes a background refresh. It installs appList's list as the adapter's items, which re-sorts
 * them, logs the count, posts the callback to the main handler, redraws, and finally clears
 * refreshing.
 */
package com.veldavel.xanimateclock.adapter;

import android.util.Log;

import com.veldavel.xanimateclock.XWLib;

class RefreshFinishTask implements Runnable {
	final RefreshThread task;
	private final Runnable callback;

	RefreshFinishTask(RefreshThread task, Runnable callback) {

		this.task = task;
		this.callback = callback;
	}

	@Override
	public void run() {
		task.adapter.setItems(task.adapter.appList.getList());

		Log.d("LocalWidgetAdapter.refresh", "refresh ok:count="
				+ task.adapter.getCount());
		if (callback != null)
			XWLib.mainHandler.post(callback);

		task.adapter.notifyDataSetChanged();
		task.adapter.refreshing = false;
	}
}
