/*
 * Tests the crash reporter, the update check and About's close against a StubServer. Each test
 * gets a fresh temporary folder and server, and the xanimateclock.server property points the app
 * at server.url(). The tests then read the reports the server stored in that folder, or place
 * update answers there for the server to return.
 */
package com.veldavel.xanimateclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.CheckBox;

import com.veldavel.xanimateclock.app.XWMainActivity;
import com.veldavel.xanimateclock.util.PreferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

/** Crash report to the stub server, the update check, and About's close. */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

	/**
	 * The folder the stub server serves and writes into: reports land in it, and update answers
	 * are files put there.
	 */
	File data;
	StubServer server;

	@Before
	public void startServer() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		data = Files.createTempDirectory("crashreport").toFile();
		server = new StubServer(data);
		server.start();
		// This replaces any value set when the app started, so requests made during the test reach
		// this server.
		System.setProperty("xanimateclock.server", server.url());
	}

	@After
	public void stopServer() {
		// Once the property is cleared, a later app start finds it unset, and DeviceApp points it
		// at the dead local port again.
		System.clearProperty("xanimateclock.server");
		server.stop();
	}

	@Test
	public void sendsCrashReportToServer() throws Exception {
		// Calls the default handler directly, as a real crash would. The assertions expect it to
		// kill the process, keep the exception text under crash_exception, and start
		// CrashReportActivity.
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
				new IllegalStateException("boom & more"));
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
		assertTrue(PreferenceUtil.getString(XWLib.getInstance(), "crash_exception", "").contains("boom & more"));
		Intent intent = shadowOf(XWLib.getInstance()).getNextStartedActivity();
		assertEquals(CrashReportActivity.class.getName(), intent.getComponent().getClassName());
		ActivityController<CrashReportActivity> c = Robolectric.buildActivity(CrashReportActivity.class, intent).setup();
		CrashReportActivity a = c.get();
		((CheckBox) a.findViewById(R.id.cbReport)).setChecked(true);
		// The surrounding spaces check that the address is trimmed, both in the sent record and in
		// report_email.
		a.emailEdit.setText(" me@example.com ");
		a.reportEdit.setText("opened the menu");
		a.findViewById(R.id.button_ok).performClick();
		// Waits at most 10 seconds for the send. Idling the looper then runs the main-thread part
		// of the result, the toast and finish, before the checks.
		a.sendTask.get(10, TimeUnit.SECONDS);
		ShadowLooper.idleMainLooper();

		// The stub server keeps each report in a file under data, read here as UTF-8, with one
		// "name: value" line per field. The error field carries the stack trace with tab-indented
		// frames.
		String rec = new String(Files.readAllBytes(new File(data, "reports.example/report/reports.txt").toPath()), "UTF-8");
		assertTrue(rec, rec.contains("email: me@example.com\n"));
		assertTrue(rec, rec.contains("report: opened the menu\n"));
		assertTrue(rec, rec.contains("error: java.lang.IllegalStateException: boom & more\n\tat "));
		assertTrue(a.isFinishing());
		assertEquals(a.getString(R.string.report_sent), ShadowToast.getTextOfLatestToast());
		assertEquals("me@example.com", PreferenceUtil.getString(a, "report_email", ""));
		// The opt-out choice is checked only after pause and stop, where the test expects it to be
		// saved.
		c.pause().stop();
		assertFalse("opted out", PreferenceUtil.getBoolean(a, "crashreporter", true));
	}

	@Test
	public void failedSendEnablesButtonAgain() throws Exception {
		// Nothing listens on port 1 of the loopback address, so the send fails at once. The test
		// then expects the OK button enabled again, the activity still open, and no email saved.
		System.setProperty("xanimateclock.server", "http://127.0.0.1:1");
		ActivityController<CrashReportActivity> c = Robolectric.buildActivity(CrashReportActivity.class).setup();
		CrashReportActivity a = c.get();
		a.findViewById(R.id.button_ok).performClick();
		a.sendTask.get(10, TimeUnit.SECONDS);
		ShadowLooper.idleMainLooper();
		assertTrue(a.okButton.isEnabled());
		assertFalse(a.isFinishing());
		assertEquals("", PreferenceUtil.getString(a, "report_email", ""));
		// the opt-out box left unchecked keeps the reporter on
		c.pause().stop();
		assertTrue(PreferenceUtil.getBoolean(a, "crashreporter", false));
	}

	@Test
	public void newerVersionOnStartShowsDialogSameVersionToastsOnManualCheck() throws Exception {
		// The stub server answers the update check with this JSON. versionCode 2 must count as
		// newer than the app's version, so the main screen shows a dialog on start, with
		// versionName in its title and description as its message.
		File f = new File(data, "updates.example/update/update_app.txt");
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), "{\"versionCode\":2,\"versionName\":\"1.1\",\"description\":\"Faster clocks\"}".getBytes("UTF-8"));
		XWMainActivity main = Robolectric.buildActivity(XWMainActivity.class).setup().get();
		AlertDialog d = null;
		// The check runs off the main thread, so this polls up to 200 rounds of 50 ms. It waits
		// for the message to match, so a different dialog shown first does not end the wait.
		for (int i = 0; i < 200 && (d == null || !"Faster clocks".equals(shadowOf(d).getMessage().toString())); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
			d = ShadowAlertDialog.getLatestAlertDialog();
		}
		assertNotNull(d);
		assertEquals("Faster clocks", shadowOf(d).getMessage().toString());
		assertEquals("New version 1.1", shadowOf(d).getTitle().toString());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// Other activities may have been started earlier. The queue of started intents is drained
		// until the ACTION_VIEW one, the store page for the app's package.
		Intent market = shadowOf(main).getNextStartedActivity();
		while (market != null && !Intent.ACTION_VIEW.equals(market.getAction())) {
			market = shadowOf(main).getNextStartedActivity();
		}
		assertEquals("market://details?id=com.veldavel.xanimateclock", market.getData().toString());

		// Rewriting the answer to versionCode 1, which the test treats as the app's own version,
		// makes the manual check from the menu toast update_newest instead of showing a dialog.
		Files.write(f.toPath(), "{\"versionCode\":1,\"versionName\":\"1.0\"}".getBytes("UTF-8"));
		shadowOf(main).clickMenuItem(R.id.action_check_update);
		String newest = main.getString(R.string.update_newest);
		for (int i = 0; i < 200 && !newest.equals(ShadowToast.getTextOfLatestToast()); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertEquals(newest, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aboutClosesByItsIcon() {
		XWAboutActivity a = Robolectric.buildActivity(XWAboutActivity.class).setup().get();
		a.findViewById(R.id.about_icon).performClick();
		assertTrue(a.isFinishing());
	}
}
