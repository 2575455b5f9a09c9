package com.veldavel.xanimateclock;

/**
 * Refreshes the preference's widget on whichever thread runs this task.
 */
class WidgetPreferenceRefreshTaskB implements Runnable {

	final WidgetPreference preference;
	
	WidgetPreferenceRefreshTaskB(WidgetPreference preference) {
		this.preference = preference;
	}
	
	@Override
	public void run() {
		this.preference.widget.refresh();
	}

}
