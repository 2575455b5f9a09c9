/*
 * Orders FeedItems newest first by parsing publication dates with ItemPager's shared yyyy-MM-dd
 * format and negating the comparison.
 */
package com.veldavel.xanimateclock.util;

import java.text.ParseException;
import java.util.Comparator;

class DateComparator implements Comparator {

	public int compareItems(FeedItem a,
			FeedItem b) {
		int dateCompare = 0;
		// A missing date counts as unparseable.
		if (a.getPubDate() == null || b.getPubDate() == null) return dateCompare;
		// An unparseable date leaves the result at 0, so the pair counts as equal.
		try {
			dateCompare = -ItemPager.dateFormat.parse(a.getPubDate().trim()).compareTo(ItemPager.dateFormat.parse(b.getPubDate()));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return dateCompare;
	}

	@Override
	public int compare(Object a, Object b) {
		return compareItems((FeedItem)a,(FeedItem)b);
	}
}
