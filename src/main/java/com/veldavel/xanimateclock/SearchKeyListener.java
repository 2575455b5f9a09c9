/*
 * Both the down and the up of Enter are consumed, so dosearchClicked runs once per press and the
 * box never gets Enter. Other keys pass through.
 */
package com.veldavel.xanimateclock;

import android.view.KeyEvent;
import android.view.View;

/**
 * Enter in the location search box searches.
 */
public class SearchKeyListener implements View.OnKeyListener {

	final XWeatherChangeLocationActivity activity;

	public SearchKeyListener(XWeatherChangeLocationActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_ENTER) {
			if (event.getAction() == KeyEvent.ACTION_DOWN)
				activity.dosearchClicked(v);
			return true;
		}
		return false;
	}
}
