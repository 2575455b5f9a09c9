package com.veldavel.xanimateclock.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;

import com.veldavel.xanimateclock.app.WidgetBase;

/**
 * The text element (tag "text"): its text, with ${name} values resolved through the widget's
 * cores, one line per "\n", in the given color (#rrggbb or #aarrggbb), size (px), font file,
 * bold and align (left, center, right within its width).
 */
public class TextElement extends ClockHandSetting {

	private String text = "";
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private String font;

	public TextElement(WidgetBase widget) {
		super(widget);
		paint.setColor(Color.WHITE);
		paint.setTextSize(14);
	}

	@Override
	public String getKind() {
		return "text";
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text == null ? "" : text;
	}

	/**
	 * The text as it is drawn now, values resolved.
	 */
	public String getDisplayText() {
		return resolveValue(text);
	}

	@Override
	public boolean readAttributes(AttributeSet attrs) {
		super.readAttributes(attrs);
		String value = attrs.getAttributeValue(null, "text");
		if (value != null) {
			setText(value);
		}
		value = attrs.getAttributeValue(null, "color");
		if (value != null) {
			try {
				paint.setColor(Color.parseColor(value.trim()));
			} catch (IllegalArgumentException e) {
				Log.w(getId(), "bad color " + value);
			}
		}
		paint.setTextSize(attrs.getAttributeFloatValue(null, "size", paint.getTextSize()));
		paint.setFakeBoldText(attrs.getAttributeBooleanValue(null, "bold", false));
		value = attrs.getAttributeValue(null, "align");
		if ("center".equalsIgnoreCase(value)) {
			paint.setTextAlign(Paint.Align.CENTER);
		} else if ("right".equalsIgnoreCase(value)) {
			paint.setTextAlign(Paint.Align.RIGHT);
		}
		font = attrs.getAttributeValue(null, "font");
		return true;
	}

	/**
	 * Loads the font; a text without a size in the layout takes the size of its first line.
	 */
	@Override
	public void init() {
		if (font != null && font.length() > 0) {
			try {
				Typeface face = widget.loadTypeface(font);
				if (face != null) {
					paint.setTypeface(face);
				}
			} catch (RuntimeException e) {
				Log.w(getId(), "font " + font + ": " + e);
			}
		}
		if (getWidth() == 0 && getHeight() == 0) {
			setWidth((int) Math.ceil(paint.measureText(getDisplayText().split("\n")[0])));
			setHeight((int) Math.ceil(paint.getFontSpacing()));
		}
		super.init();
	}

	@Override
	protected void drawContent(Canvas canvas) {
		float x = 0;
		if (paint.getTextAlign() == Paint.Align.CENTER) {
			x = getWidth() / 2f;
		} else if (paint.getTextAlign() == Paint.Align.RIGHT) {
			x = getWidth();
		}
		float y = -paint.ascent();
		String[] lines = getDisplayText().split("\n");
		for (int i = 0; i < lines.length; i++) {
			canvas.drawText(lines[i], x, y, paint);
			y += paint.getFontSpacing();
		}
	}
}
