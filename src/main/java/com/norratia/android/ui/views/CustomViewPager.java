/*
 * ViewPager whose swiping can be turned off. Paging stays off unless the allowPageSwipe layout
 * attribute is true, and while it is off both touch hooks report the event as unhandled, so a
 * finger never moves the pager.
 */
package com.norratia.android.ui.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import app.res.NorratiaUtils;

public class CustomViewPager extends ViewPager {
	private boolean pagingEnabled = false;

	/**
	 * Built from code there are no attributes, so paging stays off.
	 */
	public CustomViewPager(Context context) {
		super(context);
	}

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray array = context.getTheme().obtainStyledAttributes(attrs, NorratiaUtils.getStyleableArray("CustomViewPager"), 0, 0);
		try {
			pagingEnabled = array.getBoolean(NorratiaUtils.getStyleableAttribute("CustomViewPager", "allowPageSwipe"), false);
		} finally {
			// Recycled in finally, so the styled attributes are released even if reading them
			// fails.
			array.recycle();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Returning false leaves the event to the children, so taps inside pages still work.
		return pagingEnabled ? super.onInterceptTouchEvent(event) : false;
	}

	@Override
	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouchEvent(MotionEvent event) {
		return pagingEnabled ? super.onTouchEvent(event) : false;
	}
}
