package com.veldavel.xanimateclock;

import android.app.Activity;
import android.app.ActionBar;

public class BaseActivity extends Activity {

	public ActionBar getSupportActionBar() {
		return getActionBar();
	}

	/**
	 * Runs once the content view is set, so subclasses can look up their views.
	 */
	public void onInitLayout() {
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		onInitLayout();
	}
}
