package com.veldavel.xanimateclock.treeview;

/**
 * One row of a tree: its depth (0 for a root) and its flags. TreeNodeState reads the
 * flags live from its item instead.
 */
public class TreeNode {
	private final int level;
	private final boolean hasChild;
	private final boolean visible;
	private final boolean loaded;

	public TreeNode(Object item, int level, boolean hasChild, boolean visible, boolean loaded) {
		this.level = level;
		this.hasChild = hasChild;
		this.visible = visible;
		this.loaded = loaded;
	}

	public int getLevel() {
		return level;
	}

	public boolean hasChildren() {
		return hasChild;
	}

	public boolean isVisible() {
		return visible;
	}

	/**
	 * True while the node's children are shown.
	 */
	public boolean isLoaded() {
		return loaded;
	}
}
