package com.veldavel.xanimateclock;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/**
 * XWLib.imageCache: bitmaps keyed by path (or by extension for file type icons), sized in bytes.
 */
class BitmapCache extends LruCache {

	BitmapCache(Context context, int maxBytes) {
		super(maxBytes);
	}

	@Override
	protected int sizeOf(Object key, Object value) {
		Bitmap bm = (Bitmap) value;
		return bm.getRowBytes() * bm.getHeight();
	}

}
