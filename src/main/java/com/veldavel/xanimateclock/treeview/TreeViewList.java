package com.veldavel.xanimateclock.treeview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.veldavel.xanimateclock.view.ClockHandSetting;

/**
 * List of a TreeAdapter's visible rows, indented by depth; a tap on a row with children expands or
 * collapses it.
 */
public class TreeViewList extends ListView {

	/**
	 * Decides whether a tapped row toggles.
	 */
	public interface ItemClickHandler {
		boolean handleClick(View view, Object item, int position);
	}

	ItemClickHandler itemClickHandler = new ItemClickHandler() {
		@Override
		public boolean handleClick(View view, Object item, int position) {
			return true;
		}
	};

	private TreeAdapter tree;
	private final int indent;

	private final BaseAdapter rows = new BaseAdapter() {
		@Override
		public int getCount() {
			return tree == null ? 0 : tree.getCount();
		}

		@Override
		public Object getItem(int position) {
			return tree.getVisibleItems().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(getContext());
			Object item = getItem(position);
			TreeNode node = tree.getNode(item);
			ClockHandSetting element = (ClockHandSetting) item;
			String name = element.getId() != null && element.getId().length() > 0 ? element.getId() : element.getKind();
			// "+" marks a closed row with children, "-" an open one.
			String mark = !node.hasChildren() ? "   " : node.isLoaded() ? "-  " : "+  ";
			row.setText(mark + name);
			row.setPadding(indent * (node.getLevel() + 1), indent / 2, indent, indent / 2);
			row.setTag(item);
			return row;
		}
	};

	public TreeViewList(Context context) {
		this(context, null);
	}

	public TreeViewList(Context context, AttributeSet attrs) {
		super(context, attrs);
		indent = (int) (16 * context.getResources().getDisplayMetrics().density);
		setOnItemClickListener(new TreeViewItemClickListener(this));
	}

	public void setTreeAdapter(TreeAdapter tree) {
		this.tree = tree;
		tree.registerObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				rows.notifyDataSetChanged();
			}
		});
		setAdapter(rows);
	}

	/**
	 * Collapses an open row or expands a closed one. When the opened children run past the bottom,
	 * the row moves up to offset pixels from the top.
	 */
	public void toggleItem(int position, int offset) {
		Object item = tree.getVisibleItems().get(position);
		TreeNode node = tree.getNode(item);
		if (!node.hasChildren()) return;
		if (node.isLoaded()) {
			tree.collapse(item);
		} else {
			int before = tree.getVisibleItems().size();
			tree.expand(item);
			if (position + tree.getVisibleItems().size() - before > getLastVisiblePosition())
				setSelectionFromTop(position, offset);
		}
	}
}
