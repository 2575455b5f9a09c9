package com.veldavel.xanimateclock.app;

import android.content.DialogInterface;
import android.content.Intent;

import com.veldavel.xanimateclock.editor.XWidgetEditorActivity;

/**
 * The local widget's long-press menu: item 0 deletes (after the confirm dialog), item 1, offered
 * only for folder widgets, opens the widget in the editor. Once deleted, the widget leaves the
 * list.
 */
class ItemMenuListener implements DialogInterface.OnClickListener, Runnable {
	final XWMainActivity activity;
	private final AppInfo info;
	private final String title;
	private final int position;

	ItemMenuListener(XWMainActivity activity, AppInfo info, String title, int position) {
		this.activity = activity;
		this.info = info;
		this.title = title;
		this.position = position;
	}

	public void onClick(DialogInterface dialog, int which) {
		if (which == 0) {
			XWMainActivity.showDeleteDialog(activity, info, this);
		} else if (which == 1) {
			Intent editor = new Intent(activity, XWidgetEditorActivity.class);
			editor.putExtra(XWidgetEditorActivity.EXTRA_WIDGET_KEY, info.folderName);
			editor.putExtra("title", title);
			activity.startActivity(editor);
		}
	}

	/**
	 * Run once the widget's folder is deleted: the stored scan is dropped and the item leaves the
	 * shown list.
	 */
	public void run() {
		XWidgetManager.getAppInstance().clearWidgetList();
		java.util.List items = activity.localAdapter.getItems();
		if (items != null && position < items.size() && items.get(position) == info) {
			items.remove(position);
		}
		activity.localAdapter.notifyDataSetChanged();
		activity.updateCounters();
	}
}
