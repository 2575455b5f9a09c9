package com.veldavel.xanimateclock.editor;

/**
 * Whether the widget editor is open; XWLib.sendRestartBroadcast waits while it is.
 */
public class EditorState {
	private static boolean active;

	public static boolean isActive() {
		return active;
	}

	static void setActive(boolean isActive) {
		active = isActive;
	}
}
