package com.veldavel.xanimateclock;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ListAdapter;

/**
 * Divider rows are lower than text rows, so once the menu is laid out the list is given the height
 * of all its rows together (a list of wrap_content height measures every row as high as the
 * first). Runs once.
 */
class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

	final XWMenuActivity activity;

	GlobalLayoutListener(XWMenuActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onGlobalLayout() {
		activity.menuListView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
		ListAdapter adapter = activity.menuListView.getAdapter();
		if (adapter == null) return;
		int widthSpec = View.MeasureSpec.makeMeasureSpec(activity.menuListView.getWidth(), View.MeasureSpec.EXACTLY);
		int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int height = activity.menuListView.getPaddingTop() + activity.menuListView.getPaddingBottom();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, activity.menuListView);
			row.measure(widthSpec, heightSpec);
			height += row.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = activity.menuListView.getLayoutParams();
		if (params.height != height) {
			params.height = height;
			activity.menuListView.setLayoutParams(params);
		}
	}
}
