/*
 * Custom view of kind "button" whose image path comes from the srcUp XML attribute. Reading the
 * attributes sets srcUp as the view's source, and every call to getSrcUp assigns srcUp to source
 * again.
 */
package com.veldavel.xanimateclock.view;

import android.graphics.Canvas;
import android.util.AttributeSet;

import com.veldavel.xanimateclock.app.WidgetBase;

public class ButtonView extends CustomView {

	String srcUp = "";


	public ButtonView(WidgetBase widget) {
		super(widget);
	}

	@Override
	public void reset() {
	}

	
	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
	}
	
	@Override
	public String getKind() {
		return "button";
	}
	
	@Override
	public boolean readAttributes(AttributeSet attrs) {
		super.readAttributes(attrs);
		// AttributeSet returns null when the attribute is absent, which leaves srcUp and source
		// null.
		srcUp = attrs.getAttributeValue(null, "srcUp");
		setSource(srcUp);
		source = srcUp;
		return false;
	}

	@Override
	public String getSrcUp() {
		source = srcUp;
		return srcUp;
	}
}
