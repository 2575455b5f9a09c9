/*
 * Opens one of two websites in a viewing activity, chosen by the app's language resource. After
 * that it closes the about screen.
 */
package com.veldavel.xanimateclock;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

class XWAboutWebsiteListener implements View.OnClickListener {

	final XWAboutActivity activity;
	
	XWAboutWebsiteListener(XWAboutActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		Intent intent = null;
		// Comparing the localized langname resource with one fixed name picks the regional
		// address. Any other value falls back to the second address.
		if ("简体中文".equals(this.activity.getResources().getString(R.string.langname))) {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://cn.vendor-site.example"));
		} else {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vendor-home.example"));
		}
		this.activity.startActivity(intent);
		this.activity.close();
	}

}
