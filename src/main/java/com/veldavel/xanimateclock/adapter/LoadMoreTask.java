/*
 * Posted by checkLoadMore; when run, it loads the next page through refresh(null).
 */
package com.veldavel.xanimateclock.adapter;

class LoadMoreTask implements Runnable {
	final IconListAdapter adapter;

	LoadMoreTask(IconListAdapter owner) {
		this.adapter = owner;
	}

	@Override
	public void run() {
		adapter.refresh(null);
	}
}
