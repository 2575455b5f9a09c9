package com.veldavel.xanimateclock.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.veldavel.xanimateclock.XWLib;
import com.veldavel.xanimateclock.app.WidgetBase;

/**
 * A clickable area of a widget (tag "hotspot"): left, top, width, height in widget coordinates,
 * the command it runs, the core it targets, and enabled.
 */
public class Hotspot {

	private WidgetBase widget;
	private Rect area = new Rect();
	private String command;
	private String target = "";
	private boolean enabled = true;

	public Hotspot(WidgetBase widget) {
		this.widget = widget;
	}

	public boolean readAttributes(AttributeSet attrs) {
		int left = attrs.getAttributeIntValue(null, "left", 0);
		int top = attrs.getAttributeIntValue(null, "top", 0);
		area.set(left, top, left + attrs.getAttributeIntValue(null, "width", 0),
				top + attrs.getAttributeIntValue(null, "height", 0));
		command = attrs.getAttributeValue(null, "command");
		String value = attrs.getAttributeValue(null, "target");
		if (value != null) {
			target = value;
		}
		enabled = attrs.getAttributeBooleanValue(null, "enabled", true);
		return true;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public int getLeft() {
		return area.left;
	}

	public int getTop() {
		return area.top;
	}

	public int getWidth() {
		return area.width();
	}

	public int getHeight() {
		return area.height();
	}

	public boolean contains(int x, int y) {
		return area.contains(x, y);
	}

	public String getCommand() {
		return command;
	}

	public String getTarget() {
		return target;
	}

	/**
	 * Runs the command as a tap on the home screen does (XWLib.performClick).
	 */
	public void click() {
		XWLib.performClick(widget, target, command);
	}

	/**
	 * Outlines the area (WidgetBase.drawHotspots).
	 */
	public void draw(Canvas canvas) {
		Paint p = new Paint();
		p.setStyle(Paint.Style.FILL);
		p.setColor(Color.argb(0x40, 0xff, 0xff, 0xff));
		canvas.drawRect(area, p);
		p.setStyle(Paint.Style.STROKE);
		p.setStrokeWidth(2);
		p.setColor(Color.YELLOW);
		canvas.drawRect(area, p);
	}
}
