package com.veldavel.xanimateclock.editor;

import android.content.Context;
import android.content.Intent;

import com.veldavel.xanimateclock.app.WidgetBase;

/**
 * The widget open in the editor: its elements are the document the tree shows.
 */
public class DataSource {
	private static DataSource instance;

	private WidgetBase document;

	public static synchronized DataSource getInstance() {
		if (instance == null) instance = new DataSource();
		return instance;
	}

	/**
	 * Opens the editor on the widget folder named by widgetKey.
	 */
	public static void openEditor(Context context, String widgetKey) {
		Intent intent = new Intent(context, XWidgetEditorActivity.class);
		intent.putExtra(XWidgetEditorActivity.EXTRA_WIDGET_KEY, widgetKey);
		context.startActivity(intent);
	}

	public boolean isReady() {
		return document != null;
	}

	public WidgetBase getDocument() {
		return document;
	}

	/**
	 * A null widget closes the document.
	 */
	void setDocument(WidgetBase widget) {
		document = widget;
	}
}
