/*
 * Holds all parsed FeedItems plus a filtered, sortable view of them, and does page arithmetic over
 * that view. addItem appends to both lists subject to the current filter. setFilter rebuilds the
 * view from the full list in insertion order. Sorting reorders only the view, so a new filter
 * discards any earlier sort. Paging uses a 1-based page index and a fixed page size of 10.
 */
package com.veldavel.xanimateclock.util;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class ItemPager {
	
	/**
	 * Shared with DateComparator, which parses publication dates with it.
	 */
	static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	
	@SuppressWarnings("unchecked")
	public static Comparator byDate = new DateComparator();
	
	@SuppressWarnings("unchecked")
	public static Comparator byRating = new RatingComparator();
	
	@SuppressWarnings("unchecked")
	public static Comparator byTitle = new TitleComparator();
	
	@SuppressWarnings("unchecked")
	public static Comparator byDownloads = new DownloadComparator();
	
	private String spareFieldA = null;

	private String spareFieldB = null;
	
	private int pageIndex = 1;

	private int pageCount;
	
	private int pageSize = 10;
	
	/**
	 * The view that getItem, sorting and paging all read.
	 */
	private List filteredItems;
	
	private List allItems;
	
	/** 过滤关键字  */
	private String filter;
	
	public ItemPager(){
		this.filteredItems = new ArrayList();
		this.allItems = new ArrayList();
	}
	
	public void setFilter(String filter){
		// TextUtils.equals treats two nulls as equal; the stored filter is lowercased, so a
		// mixed-case repeat of the same key still rebuilds the view.
		if(TextUtils.equals(filter, this.filter)) return;
		this.filter = filter==null?filter:filter.toLowerCase();
		if(this.filter==null || this.filter.length()<=0){
			this.filteredItems.clear();
			this.filteredItems.addAll(this.allItems);
			return;
		}

		this.filteredItems.clear();
		Iterator items = this.allItems.iterator();
		while(items.hasNext()){
			FeedItem item = (FeedItem) items.next();
			if(matchesFilter(item)) this.filteredItems.add(item);
		}
	}
	
	private boolean matchesFilter(FeedItem item){
		// Case-insensitive substring match on title or description; a null field never matches.
		return (item.getTitle()!=null && item.getTitle().toLowerCase().contains(this.filter))
				|| (item.getDescription()!=null && item.getDescription().toLowerCase().contains(this.filter));
	}
	
	public int addItem(FeedItem item){
		this.allItems.add(item);
		if(this.filter!=null && this.filter.length()>0){
			if(matchesFilter(item)){
				this.filteredItems.add(item);
			}
		}else{
			this.filteredItems.add(item);
		}
		// Returns the size of the full list, counting items the filter excluded.
		return allItems.size();
	}
	
	public FeedItem getItem(int index){
		// Out-of-range indexes, negatives included, give null instead of throwing.
		if(index>=0 && index<this.filteredItems.size()){
			return (FeedItem) filteredItems.get(index);
		}
		
		return null;
	}
	
	@SuppressWarnings("unchecked")
	public synchronized void sort(Comparator sort) {
		if(filteredItems==null || sort==null) return;
		Collections.sort(filteredItems, sort);
	}
	
	public synchronized void sortByDate(){
		sort(ItemPager.byDate);
	}
	
	public synchronized void sortByDownloads(){
		sort(ItemPager.byDownloads);
	}
	
	public synchronized void sortByTitle(){
		sort(ItemPager.byTitle);
	}
	
	public synchronized void sortByRating(){
		sort(ItemPager.byRating);
	}
	
	public synchronized void sortBy(int index) {
		switch (index) {
		case 0:
			this.sortByDate();
			break;
		case 1:
			this.sortByTitle();
			break;
		case 2:
			this.sortByDownloads();
			break;
		case 3:
			this.sortByRating();
			break;
		// Unknown indexes sort by date, the same as index 0.
		default:
			this.sortByDate();
			break;
		}
	}
	
	public boolean nextPage(){
    	// Example with 23 items, so 3 pages: from page 1 this moves to 2 and returns true; from
    	// page 2 it reaches 3, is clamped to 3 and returns false.
    	pageIndex++;
    	boolean success = true;
    	if(pageIndex>=getPageCount()){
    		pageIndex = getPageCount();
    		success = false;
    	}
    	return success;
    }
	
	/**
	 * 计算所有页数
	 * @return 页数
	 */
	public int getPageCount() {
		int count = filteredItems.size();
		// Ceiling division, also cached in pageCount: 23 items at size 10 give 2, plus 1 for the
		// remainder, so 3; zero items give 0.
		pageCount = count / pageSize;
		{
			if (count % pageSize > 0) {
				pageCount++;
			}
		}
		return pageCount;
	}
	
	public int getVisibleEnd(){
		// Exclusive end of the rows shown up to the current page: page 2 of 23 items gives 20, and
		// page 3 gives 30, capped to 23.
		int end = pageSize * pageIndex;
		if (end >= getItemCount()) {
			end = getItemCount();
		}
		return end;
	}
	
	public int getItemCount() {
		
		return filteredItems.size();
	}
	
	public int getPageSize() {
	
		return  pageSize ;
	}
	
	public void clear() {
		// Only the view is emptied; allItems keeps its entries, so a later setFilter with a
		// different key fills the view again.
		if(filteredItems!=null) this.filteredItems.clear();
	}
}
