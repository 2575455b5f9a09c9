/*
 * Passed to appList.rebuild by selectItem; when run, it redraws the adapter's rows.
 */
package com.veldavel.xanimateclock.adapter;

class NotifyChangedOnSelectTask implements Runnable {
	final IconListAdapter adapter;

	NotifyChangedOnSelectTask(IconListAdapter owner) {
		this.adapter = owner;
	}

	@Override
	public void run() {
		adapter.notifyDataSetChanged();
	}
}
