package com.veldavel.xanimateclock.adapter;

/**
 * Background refresh: sets appList's type off the main thread, then loads from there.
 */
class RefreshThread extends Thread {
	final IconListAdapter adapter;
	private final int type;
	private final Runnable callback;

	RefreshThread(IconListAdapter owner, int type, Runnable callback) {
		this.adapter = owner;
		this.type = type;
		this.callback = callback;
	}

	@Override
	public void run() {
		adapter.appList.setType(type);

		adapter.appList.loadMore(new RefreshFinishTask(this, callback));
	}
}
