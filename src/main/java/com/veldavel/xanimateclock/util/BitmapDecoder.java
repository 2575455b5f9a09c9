package com.veldavel.xanimateclock.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes images from a StreamSource; null when the source gives no stream or no image.
 */
public class BitmapDecoder {

	public static Bitmap decode(StreamSource source) {
		return decode(source, null);
	}

	/**
	 * Decodes at the largest power-of-two reduction that keeps the image at least width x height:
	 * a 512x512 image asked for 128x128 is read at a quarter of its size. A source that can't be
	 * opened twice is decoded whole.
	 */
	public static Bitmap decode(StreamSource source, int width, int height) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		if (source.isCacheable()) {
			opts.inJustDecodeBounds = true;
			decode(source, opts);
			opts.inJustDecodeBounds = false;
			int sample = 1;
			while (opts.outWidth / (sample * 2) >= width
					&& opts.outHeight / (sample * 2) >= height) {
				sample *= 2;
			}
			opts.inSampleSize = sample;
		}
		return decode(source, opts);
	}

	private static Bitmap decode(StreamSource source, BitmapFactory.Options opts) {
		InputStream in = null;
		try {
			in = source.openStream();
			if (in == null) {
				return null;
			}
			return BitmapFactory.decodeStream(in, null, opts);
		} catch (IOException e) {
			Log.w("BitmapDecoder", e.toString());
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
