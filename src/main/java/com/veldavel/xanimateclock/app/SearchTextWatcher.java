package com.veldavel.xanimateclock.app;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Filters the online list by the search text; empty text shows the whole list again.
 */
class SearchTextWatcher implements TextWatcher {
	final XWMainActivity activity;

	SearchTextWatcher(XWMainActivity activity) {
		this.activity = activity;
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	public void afterTextChanged(Editable s) {
		activity.onlineAdapter.getFilter().filter(s.toString().trim());
	}
}
