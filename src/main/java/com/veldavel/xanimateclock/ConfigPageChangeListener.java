/*
 * Keeps the config screen in step with its two-page pager. Only selecting a page does any work:
 * the tab index is recorded, the tab colours and search controls are swapped, the cursor slides
 * under the chosen tab, and the options menu is prepared again. Page 0 also loads the local widget
 * list the first time it is shown.
 */
package com.veldavel.xanimateclock;

import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ListAdapter;

class ConfigPageChangeListener implements ViewPager.OnPageChangeListener {

	final XWConfigActivity activity;
	private final View searchButton;
	
	ConfigPageChangeListener(XWConfigActivity activity, View searchButton) {
		this.activity = activity;
		this.searchButton = searchButton;
	}
	
	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int index) {
		activity.currentTab = index;
	    if (index == 0) {
	    	ListAdapter adapter = activity.localGridView.getAdapter();
	    	// A missing or empty adapter means the local list has not been loaded yet, so only the
	    	// first visit to page 0 starts a load.
	    	if (adapter == null || adapter.getCount() == 0){
	    		activity.loadWidgetList();
	    	}
	    	activity.localTab.setTextColor(Color.WHITE);
	    	activity.onlineTab.setTextColor(Color.LTGRAY);
	    	activity.searchEdit.setVisibility(View.GONE);
	    	this.searchButton.setVisibility(View.GONE);
		} else if (index == 1) {
	    	activity.localTab.setTextColor(Color.LTGRAY);
	    	activity.onlineTab.setTextColor(Color.WHITE);
	    	this.searchButton.setVisibility(View.VISIBLE);
		}
	    int cursorWidth = activity.cursorView.getWidth(); 
        activity.updateCounter();
	    // The cursor slides from cursorWidth*(1-index) to cursorWidth*index. For width 120, page 0
	    // slides from 120 to 0 and page 1 from 0 to 120; setFillAfter keeps it at the end.
	    TranslateAnimation animation = new TranslateAnimation(cursorWidth*(1-index), cursorWidth * (index ), 0, 0); 
        animation.setFillAfter(true); 
        animation.setDuration(100);
        activity.cursorView.startAnimation(animation); 
        activity.onPrepareOptionsMenu(activity.optionsMenu);
	}

}
