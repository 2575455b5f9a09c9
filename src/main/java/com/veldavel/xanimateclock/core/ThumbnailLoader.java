/*
 * Builds PhotoAlbumCore's map from full image path to thumbnail path on its own thread. A first
 * query collects each thumbnail's image id and file and keeps only files that exist. After that
 * cursor is closed, a second query for each row finds the image with that id and stores its path
 * with the thumbnail path.
 */
package com.veldavel.xanimateclock.core;

import android.content.ContentResolver;
import android.database.Cursor;

import com.veldavel.xanimateclock.XWLib;

import java.util.ArrayList;
import java.util.HashMap;

class ThumbnailLoader extends Thread {

	ThumbnailLoader(PhotoAlbumCore core) {
		super();
		photoalbumcore = core;
	}

	@Override
	public void run() {
		ArrayList thumbnailRows = new ArrayList();
		ContentResolver resolver = photoalbumcore.widget.getContext()
				.getContentResolver();
		Cursor cursor = resolver.query(
				android.provider.MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
				new String[] { "image_id", "_data" }, null, null, null);
		// No media provider, or no access to it: no thumbnails.
		if (cursor == null)
			return;
		if (cursor.moveToFirst()) {
			do {
				// A continue inside do-while still runs moveToNext, so a missing thumbnail file
				// skips only that row.
				if (!XWLib.fileExists(cursor.getString(1)))
					continue;
				HashMap row = new HashMap();
				row.put(
						"image_id",
						(new StringBuilder(String.valueOf(cursor.getInt(0))))
								.toString());
				row.put("thumbnail_path", cursor.getString(1));
				thumbnailRows.add(row);
			} while (cursor.moveToNext());
		}
		cursor.close();
		for (int i = 0; i < thumbnailRows.size(); i++) {
			HashMap row = (HashMap) thumbnailRows.get(i);
			String thumbnailPath = (String) row.get("thumbnail_path");
			String imageId = (String) row.get("image_id");
			cursor = resolver.query(
					android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[] { "_data" }, (new StringBuilder("_id="))
							.append(imageId).toString(), null, null);
			if (cursor == null)
				continue;
			if (cursor.moveToFirst()) {
				do {
					// An image with several thumbnails keeps the last one stored.
					photoalbumcore.thumbnails.put(cursor.getString(0), thumbnailPath);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}

	}

	final PhotoAlbumCore photoalbumcore;
}
