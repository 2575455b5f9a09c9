package com.veldavel.xanimateclock.editor;

/**
 * Something drawn at a size: its current size and the size its layout gives it.
 */
public interface Sizable {

	int getWidth();

	int getHeight();

	void setWidth(int width);

	void setHeight(int height);

	int getLayoutWidth();

	int getLayoutHeight();

	void setLayoutWidth(int width);

	void setLayoutHeight(int height);
}
