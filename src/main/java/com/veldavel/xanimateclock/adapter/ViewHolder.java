package com.veldavel.xanimateclock.adapter;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of one icon_text_layout_large row, kept in the row's tag.
 */
class ViewHolder {
	final IconListAdapter adapter;
	ImageView icon;
	TextView title;
	TextView info;

	ViewHolder(IconListAdapter adapter) {
		this.adapter = adapter;
	}
}
