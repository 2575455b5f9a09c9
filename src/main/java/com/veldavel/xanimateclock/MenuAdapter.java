/*
 * Maps MenuEntry objects to two kinds of row, text and divider, and reports divider rows as
 * disabled. The menu replaces the whole list with setItems, which refreshes the rows at once.
 */
package com.veldavel.xanimateclock;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the widget menu: a text row per entry, a line for a "-" entry, which cannot be clicked.
 */
class MenuAdapter extends BaseAdapter {

	private final XWMenuActivity activity;
	private List items = new ArrayList();

	MenuAdapter(XWMenuActivity activity) {
		this.activity = activity;
	}

	public void setItems(List items) {
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// An out-of-range position gives null here, while getItemViewType, isEnabled and getView
		// would throw.
		if (position < 0 || position >= items.size()) return null;
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Type 1 is a divider and type 0 is a text row. Keeping the types apart means getView
		// never gets a divider to recycle as a text row.
		return ((MenuEntry) items.get(position)).isSeparator() ? 1 : 0;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return !((MenuEntry) items.get(position)).isSeparator();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MenuEntry entry = (MenuEntry) items.get(position);
		// A divider needs no binding, so a recycled divider is returned as it is.
		if (entry.isSeparator()) {
			if (convertView == null)
				convertView = LayoutInflater.from(activity).inflate(R.layout.xwmenu_divider, parent, false);
			return convertView;
		}
		if (convertView == null)
			convertView = LayoutInflater.from(activity).inflate(R.layout.xwmenu_item, parent, false);
		((TextView) convertView.findViewById(R.id.menu_label)).setText(entry.getLabel());
		return convertView;
	}
}
