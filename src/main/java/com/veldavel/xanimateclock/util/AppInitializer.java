package com.veldavel.xanimateclock.util;

import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.util.Log;

import com.veldavel.xanimateclock.CrashReportActivity;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Run first in XWLib.onCreate. Catches the errors nothing else catches: the error text is kept in
 * the "crash_exception" preference and, unless the user opted out ("crashreporter" false), the
 * report screen opens with it as the "e" extra, in a new process once this crashed one is killed.
 */
public class AppInitializer implements Thread.UncaughtExceptionHandler {

	private static AppInitializer instance;
	private Context context;

	public static synchronized AppInitializer getInstance() {
		if (instance == null) {
			instance = new AppInitializer();
		}
		return instance;
	}

	public void init(Context context) {
		this.context = context;
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		StringWriter sw = new StringWriter();
		ex.printStackTrace(new PrintWriter(sw));
		String text = sw.toString();
		Log.e("AppInitializer", text);
		PreferenceUtil.putString(context, "crash_exception", text);
		if (PreferenceUtil.getBoolean(context, "crashreporter", true)) {
			Intent intent = new Intent(context, CrashReportActivity.class);
			intent.putExtra("e", text);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			context.startActivity(intent);
		}
		Process.killProcess(Process.myPid());
	}
}
