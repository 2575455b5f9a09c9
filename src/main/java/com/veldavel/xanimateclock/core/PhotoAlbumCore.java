/*
 * Shows a random photo from one folder and lets widget commands draw again, rescan the folder or
 * open the photo. The constructor uses the camera folder under DCIM when storage is mounted and
 * that folder exists, and otherwise falls back to the public Pictures folder. It then lists the
 * images and starts a thread that maps image paths to thumbnail paths. Each update draws an image
 * and publishes its thumbnail path as FileName when one is known, or the image path when not.
 */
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

public class PhotoAlbumCore extends CommandHandler {

	public PhotoAlbumCore(WidgetBase widget) {
		super(widget);
		fileName = "";
		folder = "";
		files = new ArrayList();
		// Filled by the ThumbnailLoader thread while widget updates read it.
		thumbnails = Collections.synchronizedMap(new HashMap());
		try {
			if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
				File storage = Environment.getExternalStorageDirectory();
				File camera = new File((new StringBuilder(String.valueOf(storage
						.getAbsolutePath()))).append(File.separator)
						.append("DCIM").append(File.separator)
						.append("Camera").toString());
				if (camera.exists())
					folder = (new StringBuilder(String.valueOf(camera
							.getAbsolutePath()))).append(File.separator)
							.toString();
				else
					Log.e("xwidget", (new StringBuilder("DCIM not exists= "))
							.append(camera).toString());
			}
			// The path chosen above stays empty when storage is unmounted or the Camera folder is
			// missing. If it does not exist, the public Pictures folder is used.
			if (!XWLib.fileExists(folder)) {
				File picturesDir = Environment
						.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
				folder = (new StringBuilder(String.valueOf(picturesDir
						.getAbsolutePath()))).append(File.separator).toString();
			}
			reloadFiles();
			reloadThumbnails();
			// The thumbnail thread has only just started, so the map may still be empty, and the
			// first pick then falls back to the full image path.
			fileName = pickRandomFile();
			setValue("FileName", fileName);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * Lists only the folder's direct children, not subfolders. If the path is not a readable
	 * directory, listFiles gives null, and the caught exception leaves the list empty.
	 */
	private List listImages(String path) {
		ArrayList images = new ArrayList();
		if (!path.isEmpty())
			try {
				File dir = new File(path);
				File children[] = dir.listFiles();
				for (int i = 0; i < children.length; i++) {
					File child = children[i];
					if (isImageFile(child.getPath()))
						images.add(child.getPath());
				}

			} catch (Exception exception) {
				exception.printStackTrace();
			}
		return images;
	}

	private boolean isImageFile(String path) {
		boolean isImage = false;
		try {
			// Takes the text after the last dot and lower-cases it, so "IMG.JPG" is accepted. A
			// name with no dot is checked as a whole and fails.
			String extension = path.substring(path.lastIndexOf(".") + 1, path.length())
					.toLowerCase();
			if (extension.equals("jpg") || extension.equals("png") || extension.equals("jpeg"))
				isImage = true;
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return isImage;
	}

	@Override
	public void update() {
		fileName = pickRandomFile();
		setValue("FileName", fileName);
	}

	@Override
	public boolean handleCommand(Object sender, String command) {
		boolean handled = false;
		if (widget == null)
			return handled;
		command.toLowerCase();
		if ("!ChangeFolder".equals(command)) {
			XWLib.showToast("Coming soon...");
			reloadFiles();
			refresh();
			handled = true;
		} else if ("!OpenPhoto".equals(command)) {
			// Opens the full image path kept by the last pick, not its thumbnail.
			if (XWLib.fileExists(currentFile)) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(new File(currentFile)),
						"image/*");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				widget.getContext().startActivity(intent);
			}
			handled = true;
		} else if ("!Play".equals(command)) {
			setTimerEnabled(true);
			refresh();
			handled = true;
		} else if ("!Stop".equals(command)) {
			setTimerEnabled(false);
			handled = true;
		} else if ("!Next".equals(command)) {
			// Next and Prev both just draw another random image; no order or history is kept.
			refresh();
			handled = true;
		} else if ("!Prev".equals(command)) {
			refresh();
			handled = true;
		} else if ("!ShowSetting".equals(command)) {
			XWLib.showToast("Coming soon...");
			reloadFiles();
			refresh();
			handled = true;
		} else if ("!OpenFolder".equals(command)) {
			XWLib.showToast("Coming soon...");
			reloadFiles();
			refresh();
			handled = true;
		} else if ("!RefreshFiles".equals(command)) {
			reloadFiles();
			refresh();
			handled = true;
		} else if ("!SetWallPaper".equals(command)) {
			XWLib.showToast("Coming soon...");
			handled = true;
		}
		return handled;
	}

	public void reloadThumbnails() {

		// The map is cleared first, so old entries are gone before the new loader starts filling
		// it.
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

	public String pickRandomFile() {
		String path = "";
		try {
			if (files == null || files.size() <= 0)
				return path;
			Random random = new Random();
			// currentFile keeps the full image path for !OpenPhoto. The returned path switches to
			// the thumbnail when the map has an entry for this image.
			currentFile = (String) files.get(random.nextInt(files.size()));
			path = currentFile;
			if (thumbnails.size() != 0) {
				path = (String) thumbnails.get(path);
				if (path == null) {
					path = currentFile;
				}
			}
		} catch (Exception exception) {
			exception.printStackTrace();
			path = "";
		}
		return path;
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
