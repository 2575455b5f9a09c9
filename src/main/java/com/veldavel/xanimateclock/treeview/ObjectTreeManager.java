/*
 * Keeps an expandable tree over the flattened ClockHandSetting elements of the DataSource
 * singleton's document. A TreeNodeState per element holds its expanded and loaded flags, and a
 * cached list holds the rows to show. getVisibleItems reloads the flat list whenever its size
 * differs from the document's descendant count. It then filters that list by each element's parent
 * state, and it rebuilds only when the cache is empty. Every mutator therefore goes through
 * notifyObservers, which clears the cache, rebuilds it and then fires onChanged on each registered
 * DataSetObserver. Expand and collapse set the target's loaded flag and then change expanded flags
 * on its children.
 */
package com.veldavel.xanimateclock.treeview;

import android.database.DataSetObserver;
import android.util.Log;

import com.veldavel.xanimateclock.editor.DataSource;
import com.veldavel.xanimateclock.view.ClockHandSetting;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ObjectTreeManager implements TreeAdapter {
	
	/**
	 * Flat element list from flattenElements, reloaded when its length no longer matches the
	 * document's descendant count.
	 */
	private List items;

	/**
	 * Cached rows to display; an empty list means it must be rebuilt before use.
	 */
	private List visibleItems;
	
	/**
	 * A HashSet, so an observer registered twice is notified once; transient keeps it out of
	 * serialization.
	 */
	private final transient Set observers = new HashSet();

	/**
	 * Lazily created TreeNodeState for each element, keyed by the element itself.
	 */
	private Map nodeStates = new HashMap();
	
	private DataSource dataSource = DataSource.getInstance();
	
	private synchronized void loadItems() {
		// Until the data source is ready this leaves items untouched.
		if(!dataSource.isReady()) return;
		if(items==null) items = new ArrayList();
		else items.clear();
		items = dataSource.getDocument().flattenElements();
		
	}

	private synchronized void notifyObservers() {
		// Clearing first forces getVisibleItems to rebuild before any observer reads the list.
		if(visibleItems!=null) visibleItems.clear();
		getVisibleItems();
		Iterator it = observers.iterator();
		while (it.hasNext()) {
			((DataSetObserver) it.next()).onChanged();
		}
	}
	
	/**
	 * 获取item的深度
	 * @param item
	 * @return
	 */
	public int getDepth(ClockHandSetting item){
		// Counts parent links: a root gives 0, a child of a root gives 1.
		int depth = 0;
		ClockHandSetting parent = item.getParentElement();
		while(parent!=null){
			parent = parent.getParentElement();
			depth++;
		}
		return depth;
	}

	@Override
	public int getCount() {
		if(!dataSource.isReady()) return 0;
		// Before the visible cache has been built, this falls back to the document's direct child
		// count.
		return visibleItems==null || visibleItems.size()==0?dataSource.getDocument().getChildCount():getVisibleItems().size();
	}
	
	@Override
	public TreeNode getNode(Object item) {
		return getNodeState((ClockHandSetting)item);
	}

	@Override
	public synchronized List getVisibleItems() {
		if(visibleItems==null) visibleItems = new ArrayList();
		if(!dataSource.isReady()) return visibleItems;
		// Example: after refresh empties items, a size of 0 differs from a non-empty document's
		// count, so the list is reloaded.
		if(items==null || items.size()!=dataSource.getDocument().countDescendants())loadItems();
		if(visibleItems.size()==0){
			int len = items.size();
			for(int i=0;i<len;i++){
				ClockHandSetting item = (ClockHandSetting) items.get(i);
				TreeNodeState nodeState = getNodeState(item);
				TreeNodeState parentNode = getNodeState(item.getParentElement());
				// Roots always pass because a parentless TreeNodeState reports visible. Any other
				// element passes exactly when its parent is both visible and loaded, and its own
				// expanded flag then does not matter.
				if((parentNode==null || parentNode.isVisible() && parentNode.isLoaded())
						&& (nodeState.isVisible() || parentNode!=null && parentNode.isLoaded())){
					visibleItems.add(item);
				}
			}
			Log.d("XObjectTreeManager", "init visible list");
		}
		return visibleItems;
	}
	
	@Override
	public void registerObserver(DataSetObserver observer) {
		observers.add(observer);
	}

	@Override
	public void unregisterObserver(DataSetObserver observer) {
		observers.remove(observer);
	}

	@Override
	public void expand(Object item) {
		expandNode((ClockHandSetting)item);
	}
	
	@Override
	public void notifyDataChanged() {
		notifyObservers();
	}

	public void removeItem(ClockHandSetting item){
		if(item==null) return;
		// Drops the states of the item and of all its descendants; the rebuild below recomputes
		// visibility from scratch.
		nodeStates.remove(item);
		List descendants = new ArrayList();
		item.collectDescendants(descendants);
		Iterator it = descendants.iterator();
		while(it.hasNext()){
			ClockHandSetting child = (ClockHandSetting) it.next();
			nodeStates.remove(child);
			items.remove(child);
		}
		descendants.clear();
		notifyObservers();
	}
	
	public TreeNodeState getNodeState(ClockHandSetting item) {
		if(item==null) return null;
		TreeNodeState nodeState = (TreeNodeState) nodeStates.get(item);
		if (nodeState == null) {
			boolean hasChild = item.getChildren().size()>0;
			int level = getDepth(item);
			// New states start unloaded and collapsed, except roots (depth 0), which start
			// expanded.
			nodeState = new TreeNodeState(item, getDepth(item),
					hasChild, level==0, false);
			nodeStates.put(item, nodeState);
		}
		return nodeState;
	}
	
	public void expandNode(ClockHandSetting item) {
		// Elements whose data is null are never expanded.
		if(item==null || !this.canExpand(item)) return;
		TreeNodeState nodeState = getNodeState(item);
		// An unloaded parent is expanded first, recursively, so the ancestors become loaded and
		// this element's children can appear.
		if (item.getParentElement()!=null
				&& !getNodeState(item.getParentElement()).isLoaded()) {
			expandNode(item.getParentElement());
		}
		nodeState.setLoaded(true);
		// Only direct children are marked expanded; deeper descendants keep their flags.
		this.setExpandedRecursive(item, true, false);
		notifyObservers();
	}

	protected void setExpandedRecursive(ClockHandSetting item,
			boolean expanded, boolean collapseChildren) {
		Iterator it = item.getChildren().iterator();
		while (it.hasNext()) {
			ClockHandSetting child = (ClockHandSetting) it
					.next();
			TreeNodeState nodeState = getNodeState(child);
			nodeState.setExpanded(expanded);
			// Runs once per child, rebuilding the visible list each time.
			notifyObservers();
			// Only the collapse path recurses, clearing expanded on every descendant.
			if (collapseChildren) {
				setExpandedRecursive(child, expanded, collapseChildren);
			}
		}
	}

	public void setExpanded(ClockHandSetting item, boolean expanded) {
		if(item==null) return;
		getNodeState(item).setExpanded(expanded);
		if(this.visibleItems!=null){
			// Collapsing only drops this item from the cached list without notifying; expanding
			// notifies so the list is rebuilt.
			if(!expanded) visibleItems.remove(item);
			else notifyObservers();
		}
	}
	
	@Override
	public void collapse(Object item) {
		collapseNode((ClockHandSetting) item);
	}

	public void clear() {
		// Forgets every state, so all flags return to their defaults on next use.
		nodeStates.clear();
		if(items!=null)items.clear();
		notifyObservers();
	}
	
	public void refresh() {
		// Keeps node states; emptying items makes the next rebuild reload them from the document.
		if(items!=null)items.clear();
		notifyObservers();
	}

	public void collapseNode(ClockHandSetting item) {
		if(item==null || !this.canExpand(item)) return;
		TreeNodeState nodeState = getNodeState(item);
		// Unloading hides the children at the next rebuild, because children need a loaded parent.
		nodeState.setLoaded(false);
		setExpandedRecursive(item, false, true);
		notifyObservers();
	}

	public boolean canExpand(ClockHandSetting item){
		return item.getData()!=null;
	}

	public int getPosition(ClockHandSetting item) {
		// Gives -1 when the item is not among the visible rows.
		return getVisibleItems().indexOf(item);
	}
}
