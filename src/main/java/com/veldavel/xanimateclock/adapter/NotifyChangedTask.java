/*
 * Passed to appList.rebuild by sortBy; when run, it redraws the adapter's rows.
 */
package com.veldavel.xanimateclock.adapter;

class NotifyChangedTask implements Runnable {
	final IconListAdapter adapter;

	NotifyChangedTask(IconListAdapter owner) {
		this.adapter = owner;
	}

	@Override
	public void run() {
		adapter.notifyDataSetChanged();
	}
}
