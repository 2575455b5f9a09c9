package com.veldavel.xanimateclock.util;

/**
 * The catalogue that one load of the online list gave (OnlineWidgetAdapter.getResult): the pager
 * FeedParser makes.
 */
public class DownloadResult extends ItemPager {
}
