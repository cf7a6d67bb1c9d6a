/*
 * A ViewPager carrying one public field where gallery screens keep the page on screen; it adds no
 * behaviour of its own.
 */
package com.mivorio.dev748910.app842400;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * The galleries' pager.
 */
public class PhotoViewPager extends ViewPager {

	/**
	 * The view of the page being shown; the galleries clear it when another page is selected.
	 */
	public View currentView;

	public PhotoViewPager(Context context) {
		super(context);
	}

	/**
	 * This constructor, with attributes, is the one used when the pager is inflated from a layout.
	 */
	public PhotoViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
