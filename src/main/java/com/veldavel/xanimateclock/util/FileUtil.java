package com.veldavel.xanimateclock.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class FileUtil {

	/**
	 * Writes the text as UTF-8 to dir/name, creating the folder.
	 */
	public static void saveText(String text, String dir, String name) throws IOException {
		File folder = new File(dir);
		if (!folder.exists()) folder.mkdirs();
		OutputStream out = new FileOutputStream(new File(folder, name));
		try {
			out.write(text.getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}

	/**
	 * Deletes a file, or a folder with everything in it.
	 */
	public static boolean deleteRecursive(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) deleteRecursive(child);
		}
		return file.delete();
	}

	/**
	 * Deletes the files directly in dir whose names end with ext (e.g. ".xwp"), ignoring case.
	 */
	public static void deleteFilesWithExtension(File dir, String ext) {
		File[] children = dir.listFiles();
		if (children == null) return;
		for (File child : children) {
			if (child.isFile() && child.getName().toLowerCase().endsWith(ext.toLowerCase())) child.delete();
		}
	}

	/**
	 * The extension with its dot (".apk"), or "" when the name has none.
	 */
	public static String getExtension(File file) {
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(dot);
	}
}
