package com.veldavel.xanimateclock.adapter;

/**
 * Background refresh: sets appList's position off the main thread, then loads from there.
 */
class RefreshThread extends Thread {
	final IconListAdapter adapter;
	private final int position;
	private final Runnable callback;

	RefreshThread(IconListAdapter owner, int position, Runnable callback) {
		this.adapter = owner;
		this.position = position;
		this.callback = callback;
	}

	@Override
	public void run() {
		adapter.appList.setPosition(position);

		adapter.appList.loadMore(new RefreshFinishTask(this, callback));
	}
}
