package com.veldavel.xanimateclock.view;

import android.graphics.Canvas;
import android.util.AttributeSet;

import com.veldavel.xanimateclock.XWLib;
import com.veldavel.xanimateclock.app.CanvasView;
import com.veldavel.xanimateclock.app.WidgetBase;
import com.veldavel.xanimateclock.core.CommandHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Base of every element of a widget's layout: a box at left, top within its parent, with child
 * elements drawn inside it. An element whose label is a value such as "${SecondPercent}" turns
 * with that value about its pivot, 0 to 100 being a full turn: the clock hands.
 */
public abstract class ClockHandSetting extends CanvasView {

	protected WidgetBase widget;
	private ClockHandSetting parent;
	private List children = Collections.synchronizedList(new ArrayList());

	public int left, top;
	public boolean visible = true;
	/**
	 * Off hides the second hand (XWMenuActivity's "show/hide second hand").
	 */
	public boolean showSecondHand = true;
	private String label = "";
	/**
	 * The image the element shows.
	 */
	protected String source = "";
	/**
	 * The id of the core that resolves the element's values; empty asks every core.
	 */
	private String core = "";
	private float pivotX = 0.5f, pivotY = 0.5f;
	private float rotation = 0;
	private int opacity = 100;

	public ClockHandSetting(WidgetBase widget) {
		this.widget = widget;
	}

	/**
	 * The layout tag of the element.
	 */
	public abstract String getKind();

	@Override
	public String getType() {
		return getKind();
	}

	@Override
	public WidgetBase getWidget() {
		return widget;
	}

	/**
	 * Reads id, label, left, top, width, height, visible, src, core, rotate, pivotX, pivotY and
	 * opacity; then a visibility or source the user changed (setBooleanProperty,
	 * setStringProperty) wins over the layout's.
	 */
	@Override
	public boolean readAttributes(AttributeSet attrs) {
		String value = attrs.getAttributeValue(null, "label");
		if (value != null) {
			label = value;
		}
		value = attrs.getAttributeValue(null, "src");
		if (value != null) {
			setSource(value);
		}
		value = attrs.getAttributeValue(null, "core");
		if (value != null) {
			core = value;
		}
		left = attrs.getAttributeIntValue(null, "left", left);
		top = attrs.getAttributeIntValue(null, "top", top);
		setWidth(attrs.getAttributeIntValue(null, "width", getWidth()));
		setHeight(attrs.getAttributeIntValue(null, "height", getHeight()));
		visible = attrs.getAttributeBooleanValue(null, "visible", visible);
		rotation = attrs.getAttributeFloatValue(null, "rotate", rotation);
		pivotX = attrs.getAttributeFloatValue(null, "pivotX", pivotX);
		pivotY = attrs.getAttributeFloatValue(null, "pivotY", pivotY);
		opacity = attrs.getAttributeIntValue(null, "opacity", opacity);
		super.readAttributes(attrs);
		if (getId().length() > 0) {
			visible = widget.readBoolean(getId() + ".visible", visible);
			value = widget.readString(getId() + ".src", null);
			if (value != null) {
				setSource(value);
			}
		}
		return true;
	}

	public String getLabel() {
		return label;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	/**
	 * Keeps a changed property for this widget, so the widget shows it again when reloaded.
	 */
	public void setStringProperty(String name, String value) {
		widget.writeString(getId() + "." + name, value);
	}

	public void setBooleanProperty(String name, boolean value) {
		widget.writeBoolean(getId() + "." + name, value);
	}

	/**
	 * Runs a command line as this element's: on the target core, or the element's core when no
	 * target is given.
	 */
	public void runCommand(String command, String target) {
		if (command == null || command.length() == 0) {
			return;
		}
		if (!widget.runCommand(command)) {
			XWLib.runCommandForTarget(widget,
					target == null || target.length() == 0 ? core : target, command);
		}
	}

	/**
	 * Replaces the ${name} values in text by those of the element's core, or of the first core
	 * that knows each name.
	 */
	public String resolveValue(String text) {
		if (text == null || text.indexOf("${") < 0) {
			return text;
		}
		if (core.length() > 0) {
			CommandHandler h = widget.findCoreByName(core);
			return h == null ? text : h.resolveValue(text);
		}
		synchronized (widget.getCores()) {
			Iterator it = widget.getCores().iterator();
			while (it.hasNext() && text.indexOf("${") >= 0) {
				text = ((CommandHandler) it.next()).resolveValue(text);
			}
		}
		return text;
	}

	/**
	 * The turn in degrees: the rotate attribute plus, for a label holding a value, that value as
	 * a percentage of a full turn (${SecondPercent} at 25 gives 90).
	 */
	public float getAngle() {
		float angle = rotation;
		if (label != null && label.indexOf("${") >= 0) {
			String value = resolveValue(label);
			try {
				angle += Float.parseFloat(value.trim()) * 3.6f;
			} catch (NumberFormatException e) {
			}
		}
		return angle;
	}

	// ---- drawing

	/**
	 * Draws the element's own content in its coordinates (0, 0 is its top left).
	 */
	protected abstract void drawContent(Canvas canvas);

	/**
	 * Hidden elements and a hidden second hand draw nothing; children are drawn last to first,
	 * as WidgetBase draws its elements.
	 */
	public void draw(Canvas canvas) {
		if (!visible || !showSecondHand) {
			return;
		}
		int save = opacity < 100
				? canvas.saveLayerAlpha(null, opacity * 255 / 100)
				: canvas.save();
		canvas.translate(left, top);
		float angle = getAngle();
		if (angle != 0) {
			canvas.rotate(angle, pivotX * getWidth(), pivotY * getHeight());
		}
		drawContent(canvas);
		for (int i = children.size() - 1; i >= 0; i--) {
			((ClockHandSetting) children.get(i)).draw(canvas);
		}
		canvas.restoreToCount(save);
	}

	/**
	 * Loads what the element needs before it is first drawn; children too.
	 */
	public void init() {
		Iterator it = getChildren().iterator();
		while (it.hasNext()) {
			((ClockHandSetting) it.next()).init();
		}
	}

	/**
	 * Frees what init loaded; children too.
	 */
	public void release() {
		Iterator it = getChildren().iterator();
		while (it.hasNext()) {
			((ClockHandSetting) it.next()).release();
		}
	}

	// ---- hit tests

	/**
	 * x, y in the parent's coordinates.
	 */
	public boolean hitTest(int x, int y) {
		return visible && isInside(x - left, y - top);
	}

	/**
	 * The topmost visible element under x, y (in this element's coordinates): a child, searched
	 * in list order, or this element.
	 */
	public ClockHandSetting findChildAt(int x, int y) {
		Iterator it = getChildren().iterator();
		while (it.hasNext()) {
			ClockHandSetting child = (ClockHandSetting) it.next();
			if (child.hitTest(x, y)) {
				return child.findChildAt(x - child.left, y - child.top);
			}
		}
		return this;
	}

	// ---- children

	public List getChildren() {
		return children;
	}

	/**
	 * The children, for the editor's tree: null when there are none, so the node can't expand.
	 */
	public Object getData() {
		return children.size() > 0 ? children : null;
	}

	public ClockHandSetting getParentElement() {
		return parent;
	}

	public void setParentElement(ClockHandSetting parent) {
		this.parent = parent;
	}

	public boolean addElement(ClockHandSetting child) {
		return insertElement(children.size(), child);
	}

	/**
	 * Puts the child at index i (0 is drawn on top), taking it from where it was.
	 */
	public boolean insertElement(int i, ClockHandSetting child) {
		if (child == null || child == this || children.contains(child)) {
			return false;
		}
		if (child.getParentElement() != null) {
			child.getParentElement().removeElement(child);
		} else {
			widget.removeElement(child);
		}
		child.setParentElement(this);
		children.add(Math.max(0, Math.min(i, children.size())), child);
		return true;
	}

	public boolean removeElement(ClockHandSetting child) {
		child.setParentElement(null);
		return children.remove(child);
	}

	public int countDescendants() {
		int count = children.size();
		for (int i = 0; i < children.size(); i++) {
			count += ((ClockHandSetting) children.get(i)).countDescendants();
		}
		return count;
	}

	/**
	 * Adds every descendant, depth first.
	 */
	public void collectDescendants(List list) {
		for (int i = 0; i < children.size(); i++) {
			ClockHandSetting child = (ClockHandSetting) children.get(i);
			list.add(child);
			child.collectDescendants(list);
		}
	}

	public void collectNames(List names) {
		for (int i = 0; i < children.size(); i++) {
			ClockHandSetting child = (ClockHandSetting) children.get(i);
			names.add(child.getId());
			child.collectNames(names);
		}
	}

	public ClockHandSetting findChildByName(String name) {
		for (int i = 0; i < children.size(); i++) {
			ClockHandSetting child = (ClockHandSetting) children.get(i);
			if (child.getId().equals(name)) {
				return child;
			}
			ClockHandSetting result = child.findChildByName(name);
			if (result != null) {
				return result;
			}
		}
		return null;
	}

	public ClockHandSetting findChildByLabel(String label) {
		for (int i = 0; i < children.size(); i++) {
			ClockHandSetting child = (ClockHandSetting) children.get(i);
			if (label.equalsIgnoreCase(child.getLabel())) {
				return child;
			}
			ClockHandSetting result = child.findChildByLabel(label);
			if (result != null) {
				return result;
			}
		}
		return null;
	}
}
