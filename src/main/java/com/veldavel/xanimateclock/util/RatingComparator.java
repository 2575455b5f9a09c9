/*
 * Orders FeedItems ascending by the last index of character code 9733 in their rating strings; a
 * string without that character counts as -1.
 */
package com.veldavel.xanimateclock.util;

import java.util.Comparator;

class RatingComparator implements Comparator {
	
	public int compareItems(FeedItem a,
			FeedItem b) {
		return a.getRating().lastIndexOf(9733)
				- b.getRating().lastIndexOf(9733);
	}

	@Override
	public int compare(Object a, Object b) {
		return compareItems((FeedItem)a,(FeedItem)b);
	}
}
