package com.veldavel.xanimateclock;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

/**
 * A widget's about screen: the "title", "author", "version" and "description" extras. The button,
 * the background and each text close it.
 */
public class WidgetAboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.widget_about);
		Intent intent = getIntent();
		((TextView) findViewById(R.id.widget_about_title)).setText(intent.getStringExtra("title"));
		((TextView) findViewById(R.id.widget_about_author)).setText(getString(R.string.author) + ": " + intent.getStringExtra("author"));
		((TextView) findViewById(R.id.widget_about_version)).setText(getString(R.string.widget_version) + ": " + intent.getStringExtra("version"));
		((TextView) findViewById(R.id.widget_about_description)).setText(intent.getStringExtra("description"));
		findViewById(R.id.widget_about_ok).setOnClickListener(new WidgetAboutDoneListener(this));
		findViewById(R.id.widget_about_layout).setOnClickListener(new WidgetAboutDismissListener(this));
		findViewById(R.id.widget_about_title).setOnClickListener(new WidgetAboutBackListener(this));
		findViewById(R.id.widget_about_author).setOnClickListener(new WidgetAboutExitListener(this));
		findViewById(R.id.widget_about_version).setOnClickListener(new WidgetAboutExitListener(this));
		findViewById(R.id.widget_about_description).setOnClickListener(new WidgetAboutCloseListener(this));
	}
}
