package com.veldavel.xanimateclock.util;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * Once the view is laid out, gives it the height that keeps the image's aspect ratio at the
 * view's width, then stops listening.
 */
class ImageLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	final WebImageView owner;
	private final Bitmap bmp;
	private final View view;

	ImageLayoutListener(WebImageView owner, Bitmap bmp, View view) {
		this.owner = owner;
		this.bmp = bmp;
		this.view = view;
	}

	@Override
	public void onGlobalLayout() {
		int width = view.getWidth();
		if (width <= 0 || bmp.getWidth() <= 0) return;
		view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		int height = width * bmp.getHeight() / bmp.getWidth();
		if (lp != null && lp.height != height) {
			lp.height = height;
			view.setLayoutParams(lp);
		}
	}
}
