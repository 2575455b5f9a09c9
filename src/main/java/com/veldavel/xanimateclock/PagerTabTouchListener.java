package com.veldavel.xanimateclock;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touches on the tab strip outside its tabs are consumed, so they do not reach what lies below.
 */
class PagerTabTouchListener implements View.OnTouchListener {
	final XWConfigActivity activity;

	PagerTabTouchListener(XWConfigActivity activity) {
		this.activity = activity;
	}

	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}
}
