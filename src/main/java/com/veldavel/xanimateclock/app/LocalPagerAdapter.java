package com.veldavel.xanimateclock.app;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * The main screen's two pages: 0 the online list, 1 the local widget grid, which loads its
 * list when first laid out.
 */
class LocalPagerAdapter extends PagerAdapter {
	final XWMainActivity activity;
	private final View localLayout;

	LocalPagerAdapter(XWMainActivity activity, View localLayout) {
		this.activity = activity;
		this.localLayout = localLayout;
	}

	private View getPage(int position) {
		return position == 0 ? activity.getOnlineList() : localLayout;
	}

	@Override
	public int getCount() {
		return 2;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View page = getPage(position);
		container.addView(page);
		// The local page lists the widgets folder as soon as the pager first lays it out.
		if (position == 1 && activity.localAdapter == null) {
			activity.reloadLocal();
		}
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
