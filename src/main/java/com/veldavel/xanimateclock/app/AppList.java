package com.veldavel.xanimateclock.app;

import com.veldavel.xanimateclock.XWLib;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The local widget list behind IconListAdapter, read from the widgets folder through
 * XWidgetManager and shown a page at a time: getItemCount is what is shown so far, getTotalCount
 * the whole count.
 */
public class AppList {
	static final int PAGE_SIZE = 20;

	private volatile List list;
	private int loaded;
	/** the widget type listed (XWidgetManager's type; below 1 lists every type) */
	private int type = -1;
	/** 0 by title, 1 as read from storage, 2 newest first */
	private int mode = 2;

	/**
	 * Drops the cached scan of the widgets folder, so the next load reads storage again, then runs
	 * the callback.
	 */
	public static void reload(Runnable callback) {
		XWidgetManager.getAppInstance().clearWidgetList();
		if (callback != null) callback.run();
	}

	/**
	 * The next loadMore reads the widgets folder anew (XWidgetManager's stored scan is dropped) for
	 * widgets of this type, from the first page.
	 */
	public void setType(int type) {
		this.type = type;
		list = null;
		loaded = 0;
		XWidgetManager.getAppInstance().clearWidgetList();
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	/**
	 * Reads the list if needed (on the calling thread), then shows one more page and runs the
	 * callback on the main thread.
	 */
	public void loadMore(final Runnable callback) {
		List read = list;
		if (read == null) {
			List widgets = XWidgetManager.getAppInstance().getWidgetsOfType(type);
			read = widgets == null ? new ArrayList() : new ArrayList(widgets);
		}
		final List result = read;
		XWLib.mainHandler.post(new Runnable() {
			public void run() {
				list = result;
				loaded = Math.min(loaded + PAGE_SIZE, list.size());
				if (callback != null) callback.run();
			}
		});
	}

	/**
	 * Sorts the list by the mode, then runs the callback.
	 */
	public void rebuild(Runnable callback) {
		if (list != null) {
			if (mode == 0) {
				Collections.sort(list, new Comparator() {
					public int compare(Object a, Object b) {
						return String.valueOf(((AppInfo) a).getTitle()).compareToIgnoreCase(String.valueOf(((AppInfo) b).getTitle()));
					}
				});
			} else if (mode == 2) {
				Collections.sort(list, new Comparator() {
					public int compare(Object a, Object b) {
						return Long.compare(((AppInfo) b).lastModified, ((AppInfo) a).lastModified);
					}
				});
			}
		}
		if (callback != null) callback.run();
	}

	public List getList() {
		return list;
	}

	public int getItemCount() {
		List l = list;
		return l == null ? 0 : Math.min(loaded, l.size());
	}

	public int getTotalCount() {
		List l = list;
		return l == null ? 0 : l.size();
	}

	public boolean isComplete() {
		List l = list;
		return l == null || loaded >= l.size();
	}
}
