package com.veldavel.xanimateclock;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * Taps on the online list go to the config screen's onOnlineItemClick.
 */
class LocalItemClickListener implements AdapterView.OnItemClickListener {
	final XWConfigActivity activity;

	LocalItemClickListener(XWConfigActivity activity) {
		this.activity = activity;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		activity.onOnlineItemClick((ListView) parent, view, position, id);
	}
}
