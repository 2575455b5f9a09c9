/*
 * Must be set on the menu's ListView, as the cast requires. Position and id pass through
 * unchanged, and the id is the row position MenuAdapter gives.
 */
package com.veldavel.xanimateclock;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * Hands a tap on a menu row to XWMenuActivity.handleItemClick.
 */
class MenuItemClickListener implements AdapterView.OnItemClickListener {

	final XWMenuActivity activity;

	MenuItemClickListener(XWMenuActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		activity.handleItemClick((ListView) parent, view, position, id);
	}
}
