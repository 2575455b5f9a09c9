/*
 * Contract for a serializable tree list adapter: row count, visible rows, per-item TreeNode
 * lookup, expand and collapse by item, and observer registration with change notification.
 */
package com.veldavel.xanimateclock.treeview;

import android.database.DataSetObserver;

import java.io.Serializable;
import java.util.List;

public interface TreeAdapter extends Serializable {
	public int getCount();

	public TreeNode getNode(Object item);

	public void registerObserver(DataSetObserver observer);

	public List getVisibleItems();

	public void unregisterObserver(DataSetObserver observer);

	public void expand(Object item);

	public void notifyDataChanged();

	public void collapse(Object item);
}
