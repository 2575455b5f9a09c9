/*
 * Screen for sending a user or crash report. onCreate sets the layout, which triggers
 * onContentChanged; that method wires the views, fills the device model and saved email, and reads
 * the error text from the "e" extra. Pressing OK saves the email and starts a SendReportTask,
 * whose request is built by buildReportUrl. The crashreporter preference is shown inverted in the
 * checkbox and written back in onStop.
 */
package com.veldavel.xanimateclock;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.veldavel.xanimateclock.util.PreferenceUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class CrashReportActivity extends Activity implements View.OnClickListener {
	View okButton;
	protected EditText emailEdit;
	protected EditText modelEdit;
	protected EditText reportEdit;
	CheckBox reportCheckBox;
	String osVersion;
	String deviceModel;
	String versionName;
	String reportText;
	String errorText;
	String email;
	/**
	 * The most recent send. It is kept so a new send or the Back key can cancel it.
	 */
	AsyncTask sendTask;
	static final String REPORT_URL = "http://reports.example/report/send";

	/**
	 * "name=value" with the value URL-encoded as UTF-8; a null value is sent empty.
	 */
	public static String formatParam(String paramName, String paramValue) {
		try {
			// For example, formatParam("email", "a b") gives "email=a+b", because URLEncoder
			// encodes a space as '+'.
			return paramName + "=" + URLEncoder.encode(paramValue == null ? "" : paramValue, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is supported on every Java platform, so this branch is not expected to run.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The report request, sent to the report host by SendReportTask.
	 */
	public static String buildReportUrl(String email, String appVersion, String os, String model, String reportText, String errorText) {
		// Parameters always appear in this order: email, version, os, model, report, error. A null
		// argument is sent as an empty value.
		return REPORT_URL + "?" + formatParam("email", email) + "&" + formatParam("version", appVersion)
				+ "&" + formatParam("os", os) + "&" + formatParam("model", model)
				+ "&" + formatParam("report", reportText) + "&" + formatParam("error", errorText);
	}

	public void sendReport() {



		// A send that is still running is cancelled before the new task replaces it.
		if (this.sendTask != null && this.sendTask.getStatus() == AsyncTask.Status.RUNNING) {
			this.sendTask.cancel(true);
		}

		this.sendTask = new SendReportTask(this);

		try {
			this.sendTask.execute(new String[0]);
		} catch (Exception e) {
			// The OK button was disabled in onClick, so it is enabled again here when execute
			// throws.
			this.okButton.setEnabled(true);
			e.printStackTrace();
		}

	}


	@Override
	public void onClick(View v) {


		if (v.getId() == R.id.button_ok) {

			// Only the email is trimmed; the report text is sent exactly as typed.
			this.email = this.emailEdit.getText().toString().trim();
			this.reportText = this.reportEdit.getText().toString();

			// An empty email is not saved, so the previously stored address stays.
			if (this.email.length() > 0) {
				PreferenceUtil.putString(this, "report_email", this.email);
			}

			// Disabled before sending to stop a second tap from starting another send.
			v.setEnabled(false);
			this.sendReport();

		}


	}

	@Override
	public void onContentChanged() {
		super.onContentChanged();
		okButton = this.findViewById(R.id.button_ok);
		okButton.setOnClickListener(this);
		reportCheckBox = (CheckBox) this.findViewById(R.id.cbReport);
		// The checkbox is hidden when the "report" extra is true, or when there is no "e" error
		// text.
		if (getIntent().getBooleanExtra("report", false)) {
		reportCheckBox.setVisibility(View.GONE);
		}
		// With the default of true, the box starts unchecked.
		reportCheckBox.setChecked(!PreferenceUtil.getBoolean(this, "crashreporter", true));
		reportCheckBox.setOnCheckedChangeListener(new ReportCheckListener(this));
		try {
			// If the package lookup fails, versionName stays null and is sent as an empty value.
			this.versionName = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}

		this.deviceModel = Build.MODEL;
		this.osVersion = Build.VERSION.RELEASE;
		this.errorText = this.getIntent().getStringExtra("e");
		
		if(errorText == null){
			reportCheckBox.setVisibility(View.GONE);
		}
		this.emailEdit = (EditText) this.findViewById(R.id.editEmail);
		this.modelEdit = (EditText) this.findViewById(R.id.editModel);
		this.reportEdit = (EditText) this.findViewById(R.id.editReport);
		if (this.deviceModel != null) {
			// For example, model "X1" and release "9" give "X1-9". The field is locked so the user
			// cannot edit it.
			this.modelEdit.setText(this.deviceModel + "-" + this.osVersion);
			this.modelEdit.setEnabled(false);
		}

		this.emailEdit.setText(PreferenceUtil.getString(this, "report_email", ""));
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_crash_report);
	}

	@Override
	protected void onDestroy() {
		// The stored crash text is cleared each time the screen is destroyed.
		PreferenceUtil.putString(this, "crash_exception", null);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Leaving with Back cancels an unfinished send.
		if (keyCode == KeyEvent.KEYCODE_BACK && this.sendTask != null && !this.sendTask.isCancelled()) {
			this.sendTask.cancel(true);
		}

		return super.onKeyDown(keyCode, event);

	}
	@Override
	protected void onStart() {
		super.onStart();

	}
	@Override
	protected void onStop() {
		super.onStop();
		// Kept as the box shows it: checked turns the crash reporter off.
		PreferenceUtil.putBoolean(this, "crashreporter", !reportCheckBox.isChecked());
	}
}
