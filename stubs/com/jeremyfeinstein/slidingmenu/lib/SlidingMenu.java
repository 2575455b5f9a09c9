// Stand-in for the sliding-menu library: toggle() toggles whether the menu is showing.
package com.jeremyfeinstein.slidingmenu.lib;

public class SlidingMenu {
	private boolean showing;

	public void toggle() {
		showing = !showing;
	}
}
