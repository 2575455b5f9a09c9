package com.veldavel.xanimateclock;

import android.app.Activity;
import android.view.View;

/**
 * Base of the widget package screens: their button (android:onClick) closes the screen.
 */
public class BaseWidgetActivity extends Activity {

	public void onCloseClick(View v) {
		finish();
	}
}
