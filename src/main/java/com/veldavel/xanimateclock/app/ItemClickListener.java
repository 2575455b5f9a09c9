/*
 * Forwards list item clicks to the main activity's online-item handler and casts the parent to
 * ListView, so it must only be attached to a ListView.
 */
package com.veldavel.xanimateclock.app;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

class ItemClickListener implements AdapterView.OnItemClickListener {

	final XWMainActivity activity;

	ItemClickListener(XWMainActivity activity) {
		this.activity = activity;
	}

	public void onItemClick(android.widget.AdapterView<?> parent, View view,
			int position, long id) {
		activity.onOnlineItemClick((ListView)parent, view, position, id);
	}
}
