/*
 * Sorts FeedItems by descending download count as parsed by CountParser; e.g. counts 5 and 12 give
 * -5 + 12 = 7, placing the second item first.
 */
package com.veldavel.xanimateclock.util;

import java.util.Comparator;

class DownloadComparator implements Comparator {

	public int compareItems(FeedItem a,
			FeedItem b) {
		return -CountParser.parseCount(a.getDownloads())
				+ CountParser.parseCount(b.getDownloads());
	}

	@SuppressWarnings("unchecked")
	@Override
	public int compare(Object a, Object b) {
		return compareItems((FeedItem)a,(FeedItem)b);
	}
}
