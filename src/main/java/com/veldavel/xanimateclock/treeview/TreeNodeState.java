/*
 * Mutable TreeNode holding expanded and loaded flags for one ClockHandSetting. It answers child,
 * visibility and level queries live from the element's current parent and children, keeping its
 * own copies of the flags passed to the TreeNode constructor.
 */
package com.veldavel.xanimateclock.treeview;

import com.veldavel.xanimateclock.view.ClockHandSetting;

public class TreeNodeState extends TreeNode {
	private boolean expanded;
	private boolean loaded;
	private ClockHandSetting item;
	
	public TreeNodeState(ClockHandSetting item, int level,
			boolean hasChild, boolean expanded, boolean loaded) {
		super(item, level, hasChild, expanded, loaded);
		this.expanded = expanded;
		this.loaded = loaded;
		this.item = item;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	public void setLoaded(boolean loaded) {
		this.loaded = loaded;
	}

	@Override
	public boolean hasChildren() {
		return item.getChildren().size()>0;
	}

	@Override
	public boolean isVisible() {
		// A parentless element counts as visible whatever its expanded flag says.
		return item.getParentElement()==null?true:this.expanded;
	}

	@Override
	public boolean isLoaded() {
		return this.loaded;
	}

	@Override
	public int getLevel() {
		// Counts parent links each time, e.g. a grandchild of a root gives 2.
		int level = 0;
		ClockHandSetting parent = this.item.getParentElement();
		while(parent!=null){
			parent = parent.getParentElement();
			level++;
		}
		return level;
	}
}
