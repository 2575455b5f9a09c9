package com.veldavel.xanimateclock.app;

import android.util.AttributeSet;

/**
 * What a widget and its elements share: a name, a size within the widget, a layout tag and the
 * attributes read from that tag.
 */
public abstract class CanvasView {

	private String id = "";
	private int width, height, layoutWidth, layoutHeight;

	/**
	 * The layout tag this object is read from.
	 */
	public abstract String getType();

	public abstract WidgetBase getWidget();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getLayoutWidth() {
		return layoutWidth;
	}

	public int getLayoutHeight() {
		return layoutHeight;
	}

	public void setLayoutWidth(int width) {
		this.layoutWidth = width;
	}

	public void setLayoutHeight(int height) {
		this.layoutHeight = height;
	}

	/**
	 * x and y in this object's own coordinates.
	 */
	public boolean isInside(int x, int y) {
		return x >= 0 && y >= 0 && x < getWidth() && y < getHeight();
	}

	/**
	 * Called when the object is put into a widget.
	 */
	public void onAttach(WidgetBase widget) {
	}

	/**
	 * Reads the id; the size read by the subclass before is kept as the layout size.
	 */
	protected boolean readAttributes(AttributeSet attrs) {
		String s = attrs.getAttributeValue(null, "id");
		if (s != null) {
			setId(s);
		}
		setLayoutWidth(getWidth());
		setLayoutHeight(getHeight());
		return true;
	}
}
