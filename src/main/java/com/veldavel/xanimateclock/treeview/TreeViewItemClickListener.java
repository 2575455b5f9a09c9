/*
 * Passes each list click to the owning TreeViewList's click handler with the row view, its tag and
 * its position. It toggles that row, passing 40, only when the handler returns true.
 */
package com.veldavel.xanimateclock.treeview;

import android.view.View;
import android.widget.AdapterView;

class TreeViewItemClickListener implements AdapterView.OnItemClickListener {
	final TreeViewList treeView;

	TreeViewItemClickListener(TreeViewList treeView) {
		this.treeView = treeView;
	}

	@Override
	public void onItemClick(AdapterView parent, View view,
			int position, long id) {
		if (this.treeView.itemClickHandler.handleClick(view, view.getTag(), position))
			this.treeView.toggleItem(position, 40);
	}
}
