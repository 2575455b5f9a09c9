package com.veldavel.xanimateclock;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * The config screen's two pages: 0 the local widget grid, 1 the online list. The search button
 * belongs to the online page, so it starts hidden with the local page showing.
 */
class ConfigPagerAdapter extends PagerAdapter {
	final XWConfigActivity activity;
	private final View localView;

	ConfigPagerAdapter(XWConfigActivity activity, View localView, View searchButton) {
		this.activity = activity;
		this.localView = localView;
		searchButton.setVisibility(View.GONE);
	}

	private View getPage(int position) {
		return position == 0 ? localView : activity.getOnlineListView();
	}

	@Override
	public int getCount() {
		return 2;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View page = getPage(position);
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
