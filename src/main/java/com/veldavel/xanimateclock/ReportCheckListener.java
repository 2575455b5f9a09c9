package com.veldavel.xanimateclock;

import android.widget.CompoundButton;

import com.veldavel.xanimateclock.util.PreferenceUtil;

/**
 * The report screen's opt-out box: checked keeps "crashreporter" false, so later errors no longer
 * open the report screen.
 */
class ReportCheckListener implements CompoundButton.OnCheckedChangeListener {

	final CrashReportActivity activity;

	ReportCheckListener(CrashReportActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		PreferenceUtil.putBoolean(activity, "crashreporter", !isChecked);
	}

}
