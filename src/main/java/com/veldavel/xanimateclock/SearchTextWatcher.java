package com.veldavel.xanimateclock;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/**
 * On the config screen, filters the online list by the search text. On the weather location
 * screen, clearing the text brings back the city grid in place of the search results.
 */
class SearchTextWatcher implements TextWatcher {
	final XWConfigActivity activity;
	final XWeatherChangeLocationActivity locationActivity;

	SearchTextWatcher(XWConfigActivity activity) {
		this.activity = activity;
		this.locationActivity = null;
	}

	SearchTextWatcher(XWeatherChangeLocationActivity locationActivity) {
		this.activity = null;
		this.locationActivity = locationActivity;
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	public void afterTextChanged(Editable s) {
		String text = s.toString().trim();
		if (activity != null) {
			activity.onlineAdapter.getFilter().filter(text);
		} else if (text.length() == 0) {
			locationActivity.searchResultList.setVisibility(View.GONE);
			locationActivity.gridView.setVisibility(View.VISIBLE);
		}
	}
}
