package com.veldavel.xanimateclock.core;

import android.content.ContentResolver;
import android.database.Cursor;

import com.veldavel.xanimateclock.XWLib;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Fills the album's map from full image path to thumbnail path, using one media-store query per
 * thumbnail.
 */
class ThumbnailLoader extends Thread {

	ThumbnailLoader(PhotoAlbumCore photoalbumcore1) {
		super();
		photoalbumcore = photoalbumcore1;
	}

	@Override
	public void run() {
		ArrayList arraylist = new ArrayList();
		ContentResolver contentresolver = photoalbumcore.widget.getContext()
				.getContentResolver();
		Cursor cursor = contentresolver.query(
				android.provider.MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
				new String[] { "image_id", "_data" }, null, null, null);
		// No media provider, or no access to it: no thumbnails.
		if (cursor == null)
			return;
		// Thumbnails whose file path is not valid are skipped before their image is looked up.
		if (cursor.moveToFirst()) {
			do {
				if (!XWLib.fileExists(cursor.getString(1)))
					continue;
				HashMap hashmap = new HashMap();
				hashmap.put(
						"image_id",
						(new StringBuilder(String.valueOf(cursor.getInt(0))))
								.toString());
				hashmap.put("thumbnail_path", cursor.getString(1));
				arraylist.add(hashmap);
			} while (cursor.moveToNext());
		}
		cursor.close();
		for (int i = 0; i < arraylist.size(); i++) {
			HashMap hashmap1 = (HashMap) arraylist.get(i);
			String s = (String) hashmap1.get("thumbnail_path");
			String s1 = (String) hashmap1.get("image_id");
			// The thumbnail's image_id is matched against the image table's _id to find the
			// original file path, which becomes the map key.
			cursor = contentresolver.query(
					android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[] { "_data" }, (new StringBuilder("_id="))
							.append(s1).toString(), null, null);
			if (cursor == null)
				continue;
			if (cursor.moveToFirst()) {
				do {
					String s2 = cursor.getString(0);
					photoalbumcore.thumbnails.put(s2, s);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}

	}

	final PhotoAlbumCore photoalbumcore;
}
