package com.veldavel.xanimateclock.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Loads a WebImageView's image: from the image cache folder (Cache/imgs/) when saved before,
 * otherwise from the network, saving it there. The result goes to the shared memory cache and the
 * view. Params are Object: WebImageView runs it as a raw AsyncTask.
 */
class ImageDownloadTask extends AsyncTask<Object, Void, Bitmap> {
	final WebImageView view;
	private final Uri uri;

	ImageDownloadTask(WebImageView view, Uri uri) {
		this.view = view;
		this.uri = uri;
	}

	@Override
	protected Bitmap doInBackground(Object... params) {
		String dir = view.getCacheFolder() + "imgs";
		String name = WebImageView.sanitizeUrl(uri.toString());
		Bitmap bmp = null;
		if (new File(dir, name).exists()) {
			bmp = WebImageView.decodeSampled(new File(dir, name).getPath());
		}
		if (bmp == null && !isCancelled()) {
			try {
				InputStream in = NetworkUtil.openUrlStream(uri.toString(), 30);
				try {
					bmp = BitmapFactory.decodeStream(in);
				} finally {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (bmp != null) view.saveBitmap(bmp, dir, name);
		}
		return bmp;
	}

	@Override
	protected void onPostExecute(Bitmap bmp) {
		if (bmp == null) return;
		WebImageView.bitmapCache.put(uri, bmp);
		view.setImageBitmap(bmp);
		if (view.resizeOnLayout) {
			view.getViewTreeObserver().addOnGlobalLayoutListener(new ImageLayoutListener(view, bmp, view));
		}
	}
}
