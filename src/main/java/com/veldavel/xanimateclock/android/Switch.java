package com.veldavel.xanimateclock.android;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The on/off switch of the app's layouts.
 */
public class Switch extends android.widget.Switch {

	public Switch(Context context) {
		super(context);
	}

	public Switch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
