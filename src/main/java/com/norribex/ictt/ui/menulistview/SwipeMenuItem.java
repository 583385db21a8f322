package com.norribex.ictt.ui.menulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One item of a swipe menu: its background, width in pixels and icon.
 */
public class SwipeMenuItem {

	private Drawable background;
	private int width;
	private int icon;

	/** The item needs nothing of the context; the constructor keeps the callers' form. */
	public SwipeMenuItem(Context context) {
	}

	public Drawable getBackground() {
		return background;
	}

	public void setBackground(Drawable background) {
		this.background = background;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}
}
