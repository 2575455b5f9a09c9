package com.veldavel.xanimateclock.core;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.veldavel.xanimateclock.XWLib;
import com.veldavel.xanimateclock.app.WidgetBase;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Shows a random image from one folder and uses its media-store thumbnail path when one is known.
 */
public class PhotoAlbumCore extends CommandHandler {

	public PhotoAlbumCore(WidgetBase widget) {
		super(widget);
		fileName = "";
		folder = "";
		files = new ArrayList();
		// Filled by the ThumbnailLoader thread while widget updates read it.
		thumbnails = Collections.synchronizedMap(new HashMap());
		try {
			// DCIM/Camera is used only when storage is mounted and the folder exists. Otherwise
			// the public Pictures directory is used. folder always ends with a separator.
			if ("mounted".equals(Environment.getExternalStorageState())) {
				File file = Environment.getExternalStorageDirectory();
				File file1 = new File((new StringBuilder(String.valueOf(file
						.getAbsolutePath()))).append(File.separator)
						.append("DCIM").append(File.separator)
						.append("Camera").toString());
				if (file1.exists())
					folder = (new StringBuilder(String.valueOf(file1
							.getAbsolutePath()))).append(File.separator)
							.toString();
				else
					Log.e("xwidget", (new StringBuilder("DCIM not exists= "))
							.append(file1).toString());
			}
			if (!XWLib.fileExists(folder)) {
				File picturesDir = Environment
						.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
				folder = (new StringBuilder(String.valueOf(picturesDir
						.getAbsolutePath()))).append(File.separator).toString();
			}
			// Thumbnails load on a separate thread, so this first pick usually gets the full image
			// path.
			reloadFiles();
			reloadThumbnails();
			fileName = pickRandomFile();
			setValue("FileName", fileName);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	private List listImages(String s) {
		ArrayList arraylist = new ArrayList();
		// An empty path gives an empty list. A path that is not a readable directory makes
		// listFiles return null; the exception is caught and the list stays empty.
		if (!s.isEmpty())
			try {
				File file = new File(s);
				File afile[] = file.listFiles();
				// Only direct children are scanned; subfolders are not searched.
				for (int i = 0; i < afile.length; i++) {
					File file1 = afile[i];
					if (isImageFile(file1.getPath()))
						arraylist.add(file1.getPath());
				}

			} catch (Exception exception) {
				exception.printStackTrace();
			}
		return arraylist;
	}

	private boolean isImageFile(String s) {
		boolean flag = false;
		try {
			// The extension test ignores case. A name with no dot is compared as a whole, so "jpg"
			// alone matches.
			String s1 = s.substring(s.lastIndexOf(".") + 1, s.length())
					.toLowerCase();
			if (s1.equals("jpg") || s1.equals("png") || s1.equals("jpeg"))
				flag = true;
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return flag;
	}

	@Override
	public void update() {
		fileName = pickRandomFile();
		setValue("FileName", fileName);
	}

	@Override
	public boolean handleCommand(Object obj, String s) {
		boolean flag = false;
		if (widget == null)
			return flag;
		s.toLowerCase();
		if ("!ChangeFolder".equals(s)) {
			XWLib.showToast("Coming soon...");
			reloadFiles();
			refresh();
			flag = true;
		} else if ("!OpenPhoto".equals(s)) {
			if (XWLib.fileExists(currentFile)) {
				Intent intent = new Intent("android.intent.action.VIEW");
				intent.setDataAndType(Uri.fromFile(new File(currentFile)),
						"image/*");
				// NEW_TASK together with CLEAR_TASK, because the viewer is started from a widget
				// context rather than an activity.
				intent.setFlags(0x10008000);
				widget.getContext().startActivity(intent);
			}
			flag = true;
		} else if ("!Play".equals(s)) {
			setTimerEnabled(true);
			refresh();
			flag = true;
		} else if ("!Stop".equals(s)) {
			setTimerEnabled(false);
			flag = true;
		} else if ("!Next".equals(s)) {
			refresh();
			flag = true;
		} else if ("!Prev".equals(s)) {
			refresh();
			flag = true;
		} else if ("!ShowSetting".equals(s)) {
			XWLib.showToast("Coming soon...");
			reloadFiles();
			refresh();
			flag = true;
		} else if ("!OpenFolder".equals(s)) {
			XWLib.showToast("Coming soon...");
			reloadFiles();
			refresh();
			flag = true;
		} else if ("!RefreshFiles".equals(s)) {
			reloadFiles();
			refresh();
			flag = true;
		} else if ("!SetWallPaper".equals(s)) {
			XWLib.showToast("Coming soon...");
			flag = true;
		}
		return flag;
	}

	public void reloadThumbnails() {

		thumbnails.clear();
		(new ThumbnailLoader(this)).start();
	}

	public void reloadFiles() {
		try {
			files.clear();
			files.addAll(listImages(folder));
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * Returns "" when no files are listed. Otherwise it returns the mapped thumbnail if there is
	 * one, else the full path. currentFile always holds the full path for !OpenPhoto.
	 */
	public String pickRandomFile() {
		String s = "";
		try {
			if (files == null || files.size() <= 0)
				return s;
			Random random = new Random();
			currentFile = (String) files.get(random.nextInt(files.size()));
			s = currentFile;
			if (thumbnails.size() != 0) {
				s = (String) thumbnails.get(s);
				if (s == null) {
					s = currentFile;
				}
			}
		} catch (Exception exception) {
			exception.printStackTrace();
			s = "";
		}
		return s;
	}

	@Override
	public String getCoreName() {
		return "photoAlbumCore";
	}

	String fileName;
	String folder;
	public List files;
	public int limit = 999;
	String currentFile = "";
	Map thumbnails;
}
