package com.veldavel.xanimateclock;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

/**
 * The main menu's About: the app's name and version and a link to the website. The button, the
 * background, the icon, the name and the version all close it.
 */
public class XWAboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xw_about);
		String versionName = "";
		try {
			versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		((TextView) findViewById(R.id.about_version)).setText(getString(R.string.about_version, versionName));
		findViewById(R.id.about_ok).setOnClickListener(new XWAboutOkListener(this));
		findViewById(R.id.about_layout).setOnClickListener(new XWAboutBackgroundListener(this));
		findViewById(R.id.about_icon).setOnClickListener(new XWAboutIconListener(this));
		findViewById(R.id.about_name).setOnClickListener(new XWAboutNameListener(this));
		findViewById(R.id.about_version).setOnClickListener(new XWAboutVersionListener(this));
		findViewById(R.id.about_website).setOnClickListener(new XWAboutWebsiteListener(this));
	}

	/**
	 * Finishes the screen, fading it out.
	 */
	void close() {
		finish();
		overridePendingTransition(0, R.anim.fade_out);
	}
}
