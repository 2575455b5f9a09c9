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
		String s = attrs.getAttributeValue(null, "label");
		if (s != null) {
			label = s;
		}
		s = attrs.getAttributeValue(null, "command");
		if (s != null) {
			command = s;
		}
		s = attrs.getAttributeValue(null, "target");
		if (s != null) {
			target = s;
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
