package com.veldavel.xanimateclock.app;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.util.TypedValue;
import android.widget.RemoteViews;

import com.veldavel.xanimateclock.R;
import com.veldavel.xanimateclock.XWidgetClickReceiver;
import com.veldavel.xanimateclock.view.Hotspot;

/**
 * WidgetBase of a widget placed on the home screen, loaded from its widgets folder. Each layout
 * draws it into a bitmap at its bounds and hands that to AppWidgetManager, with a tap on the
 * background and on each hotspot going to XWidgetClickReceiver.
 */
public class FolderXWidget extends WidgetBase {

	public FolderXWidget(Context context, String folderName, int widgetId) {
		super(context, folderName, widgetId);
	}

	/**
	 * A newly placed (or newly selected) widget starts from the default settings; its bounds stay.
	 */
	public void initDefaults() {
		writeInt("scale", 100);
		writeInt("rotate", 0);
		writeInt("opacity", 100);
		writeString("align", "0");
		writeBoolean("isClickOpenClock", false);
		writeString("onClick", null);
		getContext().getSharedPreferences("widget" + getWidgetId(), Context.MODE_PRIVATE).edit()
				.putFloat("rotateCenterX", 0.5f).putFloat("rotateCenterY", 0.5f).commit();
	}

	/**
	 * The widget is drawn only once its folder is loaded.
	 */
	@Override
	public void finishLoad(Exception error) {
		ready = true;
		super.finishLoad(error);
	}

	/**
	 * New bounds (set by the caller) are drawn at once.
	 */
	@Override
	public void onMeasured(int w, int h) {
		refresh();
	}

	/**
	 * The provider's update of a running widget: the home screen may have lost its views, so the
	 * picture is sent again.
	 */
	@Override
	public void onPause() {
		refresh();
	}

	@Override
	public void onLayout(Rect wnd) {
		Exception error = null;
		if (ready) {
			try {
				update();
			} catch (Exception e) {
				Log.e(toString(), "update failed", e);
				error = e;
			}
		}
		// clears "started", so the next refresh lays out again
		onLoadFailed(0, error);
	}

	/**
	 * The widget fitted into its bounds, times scale percent, placed by align: 0 center, 1 left,
	 * 2 right, 3 top, 4 bottom.
	 */
	private Matrix getPlacement() {
		int bw = getWidthLimit(), bh = getHeightLimit();
		float s = Math.min(bw / (float) getWidth(), bh / (float) getHeight()) * scale / 100f;
		float w = getWidth() * s, h = getHeight() * s;
		float dx = (bw - w) / 2, dy = (bh - h) / 2;
		if (align == 1) dx = 0;
		else if (align == 2) dx = bw - w;
		else if (align == 3) dy = 0;
		else if (align == 4) dy = bh - h;
		Matrix m = new Matrix();
		m.setScale(s, s);
		m.postTranslate(dx, dy);
		return m;
	}

	private void update() {
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, getWidthLimit()), Math.max(1, getHeightLimit()),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Matrix placement = getPlacement();
		canvas.concat(placement);
		if (opacity < 100) {
			canvas.saveLayerAlpha(0, 0, getWidth(), getHeight(), opacity * 255 / 100);
		}
		draw(canvas);
		if (opacity < 100) {
			canvas.restore();
		}

		Context context = getContext();
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.xwidget_host);
		views.setImageViewBitmap(R.id.widget_image, bitmap);
		views.setOnClickPendingIntent(R.id.widget_image, getClickIntent(0, null, null));
		views.removeAllViews(R.id.widget_hotspots);
		for (int i = 0; i < getHotspots().size(); i++) {
			Hotspot hotspot = (Hotspot) getHotspots().get(i);
			if (!hotspot.isEnabled()) continue;
			RectF area = new RectF(hotspot.getLeft(), hotspot.getTop(),
					hotspot.getLeft() + hotspot.getWidth(), hotspot.getTop() + hotspot.getHeight());
			placement.mapRect(area);
			RemoteViews spot = new RemoteViews(context.getPackageName(), R.layout.xwidget_hotspot);
			// placing a view by its margins needs Android 12; below that only the background is a tap area
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
				spot.setViewLayoutMargin(R.id.widget_hotspot, RemoteViews.MARGIN_LEFT, area.left, TypedValue.COMPLEX_UNIT_PX);
				spot.setViewLayoutMargin(R.id.widget_hotspot, RemoteViews.MARGIN_TOP, area.top, TypedValue.COMPLEX_UNIT_PX);
				spot.setViewLayoutWidth(R.id.widget_hotspot, area.width(), TypedValue.COMPLEX_UNIT_PX);
				spot.setViewLayoutHeight(R.id.widget_hotspot, area.height(), TypedValue.COMPLEX_UNIT_PX);
			}
			spot.setOnClickPendingIntent(R.id.widget_hotspot,
					getClickIntent(i + 1, hotspot.getCommand(), hotspot.getTarget()));
			views.addView(R.id.widget_hotspots, spot);
		}
		AppWidgetManager.getInstance(context).updateAppWidget(getWidgetId(), views);
	}

	/**
	 * Index 0 is the background tap; a hotspot is numbered from 1 and carries its command and its
	 * core target. The data keeps the intents of every widget and area apart. Mutable, so the home
	 * screen can add the tapped bounds (getSourceBounds) that XWidgetClickReceiver reads.
	 */
	private PendingIntent getClickIntent(int index, String command, String core) {
		Intent intent = new Intent(getContext(), XWidgetClickReceiver.class);
		intent.setData(Uri.parse("xwidget://" + getWidgetId() + "/" + index));
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, getWidgetId());
		if (index == 0) {
			intent.putExtra("bgClick", true);
		} else {
			intent.putExtra("index", index);
			intent.putExtra("onClick", command);
			intent.putExtra("core", core);
		}
		return PendingIntent.getBroadcast(getContext(), 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
	}
}
