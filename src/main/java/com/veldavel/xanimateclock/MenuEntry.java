package com.veldavel.xanimateclock;

/**
 * One entry of the widget menu: its label ("-" for a divider) and the action id that
 * XWMenuActivity.handleItemClick dispatches on.
 */
class MenuEntry {

	private final String label;
	private final int actionId;

	MenuEntry(String label, int actionId) {
		this.label = label;
		this.actionId = actionId;
	}

	public String getLabel() {
		return label;
	}

	public int getActionId() {
		return actionId;
	}

	public boolean isSeparator() {
		return "-".equals(label);
	}
}
