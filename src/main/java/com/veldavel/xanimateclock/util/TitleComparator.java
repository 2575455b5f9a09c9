/*
 * Orders FeedItems by title ignoring case, so "apple" sorts before "Banana"; both titles must be
 * non-null.
 */
package com.veldavel.xanimateclock.util;

import java.util.Comparator;

class TitleComparator implements Comparator {

	public int compareItems(FeedItem a,
			FeedItem b) {
		return a.getTitle().compareToIgnoreCase(b.getTitle());
	}

	@SuppressWarnings("unchecked")
	@Override
	public int compare(Object a, Object b) {
		return compareItems((FeedItem)a,(FeedItem)b);
	}
}
