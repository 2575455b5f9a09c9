/*
 * Runs after appList loads a page. It redraws the rows, runs the optional callback inline, then
 * tells the listener whether more pages remain.
 */
package com.veldavel.xanimateclock.adapter;

class RefreshTask implements Runnable {
	final IconListAdapter adapter;
	private final Runnable callback;

	RefreshTask(IconListAdapter owner, Runnable callback) {
		this.adapter = owner;
		this.callback = callback;
	}

	@Override
	public void run() {
		adapter.notifyDataSetChanged();
		if (callback != null)
			callback.run();
		adapter.dispatchRefresh(!adapter.appList.isComplete());
	}
}
