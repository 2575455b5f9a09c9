package com.veldavel.xanimateclock.app;

import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ListAdapter;

/**
 * Tab 0 is online and tab 1 is local. The search button shows only on the online tab. The local
 * list loads lazily, only when its adapter is missing or empty.
 */
class PageChangeListener implements ViewPager.OnPageChangeListener {
	final XWMainActivity activity;
	private final View searchButton;

	PageChangeListener(XWMainActivity activity, View searchButton) {
		this.activity = activity;
		this.searchButton = searchButton;
	}

	public void onPageScrollStateChanged(int state) {
	}

	public void onPageScrolled(int position, float offset, int offsetPixels) {
	}

	public void onPageSelected(int index) {
		activity.currentTab = index;
		if (index == 1) {
			ListAdapter adapter = activity.localGrid.getAdapter();
			if (adapter == null || adapter.getCount() == 0) {
				activity.reloadLocal();
			}
			activity.localTab.setTextColor(Color.WHITE);
			activity.onlineTab.setTextColor(Color.LTGRAY);
			activity.searchEdit.setVisibility(View.GONE);
			searchButton.setVisibility(View.GONE);
		} else if (index == 0) {
			activity.localTab.setTextColor(Color.LTGRAY);
			activity.onlineTab.setTextColor(Color.WHITE);
			searchButton.setVisibility(View.VISIBLE);
		}
		// Slides the cursor by its width: to the right for tab 1, back to 0 for tab 0.
		int cursorWidth = activity.cursorImage.getWidth();
		TranslateAnimation animation = new TranslateAnimation(cursorWidth * (1 - index), cursorWidth * index, 0, 0);
		animation.setFillAfter(true);
		animation.setDuration(100);
		activity.cursorImage.startAnimation(animation);
		activity.updateCounters();
		activity.onPrepareOptionsMenu(activity.optionsMenu);
	}
}
