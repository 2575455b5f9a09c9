package com.veldavel.xanimateclock.view;

import android.util.AttributeSet;

/**
 * A button of the widget's menu (tag "menuItem"): its label ("-" for a separator), the command it
 * runs and the core it targets.
 */
public class WidgetItem {

	private String label = "";
	private String command = "";
	private String target = "";

	public boolean readAttributes(AttributeSet attrs) {
		String value = attrs.getAttributeValue(null, "label");
		if (value != null) {
			label = value;
		}
		value = attrs.getAttributeValue(null, "command");
		if (value != null) {
			command = value;
		}
		value = attrs.getAttributeValue(null, "target");
		if (value != null) {
			target = value;
		}
		return true;
	}

	public String getLabel() {
		return label;
	}

	public String getCommand() {
		return command;
	}

	public String getTarget() {
		return target;
	}
}
