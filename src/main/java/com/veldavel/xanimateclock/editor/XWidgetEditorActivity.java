/*
 * Opens the editor: marks it active, loads the named widget into a view, makes that widget
 * DataSource's document and lists its elements through ObjectTreeManager; onDestroy undoes these
 * steps. Without a key it only shows a message and leaves the document unset.
 */
package com.veldavel.xanimateclock.editor;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veldavel.xanimateclock.R;
import com.veldavel.xanimateclock.app.XWidgetView;
import com.veldavel.xanimateclock.treeview.ObjectTreeManager;
import com.veldavel.xanimateclock.treeview.TreeViewList;

/**
 * Shows the widget folder named by the intent's "folderName" drawn, and its elements as a tree. The
 * widget is DataSource's document while the editor is open.
 */
public class XWidgetEditorActivity extends Activity {
	public static final String EXTRA_WIDGET_KEY = "folderName";

	private XWidgetView widgetView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This is set before the early return, so the active flag holds even when no widget is
		// shown, and onDestroy always clears it.
		EditorState.setActive(true);
		setContentView(R.layout.widget_editor);
		String key = getIntent().getStringExtra(EXTRA_WIDGET_KEY);
		if (key == null) {
			TextView message = (TextView) findViewById(R.id.editor_message);
			message.setText(R.string.editor_no_widget);
			message.setVisibility(View.VISIBLE);
			return;
		}
		String title = getIntent().getStringExtra("title");
		setTitle(title != null ? title : key);
		widgetView = new XWidgetView(this, 0, key, null);
		((ViewGroup) findViewById(R.id.editor_widget)).addView(widgetView);
		// The widget is reloaded before it becomes the document, so the document handed over is
		// already loaded.
		widgetView.getXwidget().reload();
		DataSource.getInstance().setDocument(widgetView.getXwidget());
		((TreeViewList) findViewById(R.id.editor_tree)).setTreeAdapter(new ObjectTreeManager());
	}

	@Override
	protected void onDestroy() {
		DataSource.getInstance().setDocument(null);
		// widgetView stays null when no key was given, hence the check.
		if (widgetView != null) widgetView.releaseXWidget();
		EditorState.setActive(false);
		super.onDestroy();
	}
}
