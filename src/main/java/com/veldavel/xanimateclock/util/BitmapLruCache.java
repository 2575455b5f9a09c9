package com.veldavel.xanimateclock.util;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/**
 * Bitmap cache whose size is counted in bytes.
 */
class BitmapLruCache extends LruCache<Object, Bitmap> {

	BitmapLruCache(int maxBytes) {
		super(maxBytes);
	}

	@Override
	protected int sizeOf(Object key, Bitmap value) {
		return value.getRowBytes() * value.getHeight();
	}
}
