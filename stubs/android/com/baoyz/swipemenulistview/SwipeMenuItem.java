// Stand-in for com.baoyz.swipemenulistview (a swipe-menu list library no registry serves in the
// called form). A small working replacement written from the app's callers, not from the
// library's source.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One item of a {@link SwipeMenu}: a title on a background, of a width in pixels.
 */
public class SwipeMenuItem {

	private Drawable background;
	private int width;
	private String title;
	private int titleColor;
	/** In sp. */
	private int titleSize;

	public SwipeMenuItem(Context context) {
	}

	Drawable getBackground() {
		return background;
	}

	public void setBackground(Drawable background) {
		this.background = background;
	}

	int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	int getTitleColor() {
		return titleColor;
	}

	public void setTitleColor(int titleColor) {
		this.titleColor = titleColor;
	}

	int getTitleSize() {
		return titleSize;
	}

	public void setTitleSize(int titleSize) {
		this.titleSize = titleSize;
	}
}
