/*
 * Runnable that refreshes the preference's widget, the same action as WidgetPreferenceRefreshTask.
 */
package com.veldavel.xanimateclock;

class WidgetPreferenceSeekBarRefreshTask implements Runnable {

	final WidgetPreference preference;
	
	WidgetPreferenceSeekBarRefreshTask(WidgetPreference preference) {
		this.preference = preference;
	}
	
	@Override
	public void run() {
		this.preference.widget.refresh();
	}

}
