package com.veldavel.xanimateclock.adapter;

/**
 * Told by IconListAdapter how loading of the local list goes.
 */
public interface RefreshListener {

	/**
	 * More items are being loaded (true) or nothing more is to come (false).
	 */
	void onStateChanged(boolean hasMore);

	/**
	 * A page was loaded: whether more remain, the loaded item count and the total count.
	 */
	void onStateUpdated(boolean hasMore, int shownCount, int totalCount);
}
