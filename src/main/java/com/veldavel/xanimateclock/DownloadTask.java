/*
 * The download runs on an AsyncTask worker thread, and results are reported on the main thread.
 * Progress updates the notification stored under the id in service.notifications. At the end, on
 * success or failure, the id is removed from the service's maps, the notification is cancelled and
 * the service checks whether it can stop.
 */
package com.veldavel.xanimateclock;

import android.app.Notification;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.veldavel.xanimateclock.util.NetworkUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * One download of DownloadWidgetService. Params: id, title, link, file name, full path. Downloads
 * the link into the file with its progress in the notification, unpacks it into the widgets
 * folder, then tells the open lists (widgetInstallComplete), removes the notification and lets
 * the service stop.
 */
class DownloadTask extends AsyncTask<String[], Integer, Boolean> {
	final DownloadWidgetService service;
	private int id;
	private String title;
	private File file;

	DownloadTask(DownloadWidgetService service) {
		this.service = service;
	}

	@Override
	protected Boolean doInBackground(String[]... params) {
		String[] p = params[0];
		id = Integer.parseInt(p[0]);
		title = p[1];
		file = new File(p[4]);
		try {
			HttpURLConnection conn = NetworkUtil.openConnection(p[2]);
			// Any status outside 200 to 299 fails before the file is opened; onPostExecute then
			// shows the error toast.
			if (conn.getResponseCode() / 100 != 2) return false;
			// This is -1 when the length is unknown, and the percent then stays 0.
			int total = conn.getContentLength();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buf = new byte[8192];
				int n, read = 0, shown = -1;
				while ((n = in.read(buf)) > 0) {
					// Cancellation returns early: finally closes both streams, and onCancelled
					// deletes the partial file.
					if (isCancelled()) return false;
					out.write(buf, 0, n);
					read += n;
					// For example, 40960 of 81920 bytes gives 50. A value is published only when
					// the whole percent changes, not for each 8 KB block.
					int percent = total > 0 ? read * 100 / total : 0;
					if (percent != shown) {
						shown = percent;
						publishProgress(percent);
					}
				}
			} finally {
				out.close();
				in.close();
			}
			// Unpacking happens after both streams are closed, so the whole archive is on disk.
			UnzipTask.unpack(file, XWLib.getWidgetsDirectory(), null);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		Notification notif = (Notification) service.notifications.get(id);
		// The notification may already be gone; in that case the update is skipped.
		if (notif == null) return;
		notif.contentView.setProgressBar(R.id.pb, 100, values[0], false);
		notif.contentView.setTextViewText(R.id.down_tv, service.getResources().getString(R.string.start_download_widget) + " " + title + " " + values[0] + "%");
		service.notificationManager.notify(id, notif);
	}

	@Override
	protected void onPostExecute(Boolean ok) {
		// Cleanup runs first, so the id is free again before the broadcast or the toast.
		finish();
		if (ok) {
			service.sendBroadcast(new Intent("com.veldavel.xanimateclock.widgetInstallComplete"));
		} else {
			file.delete();
			Toast.makeText(service.getApplicationContext(), service.getResources().getString(R.string.download_error) + ": " + title, Toast.LENGTH_SHORT).show();
		}
		service.checkAndStop();
	}

	@Override
	protected void onCancelled() {
		// file is still null if cancellation came before doInBackground set it.
		if (file != null) file.delete();
	}

	private void finish() {
		service.notifications.remove(id);
		service.tasks.remove(id);
		service.notificationManager.cancel(id);
	}
}
