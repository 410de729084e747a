/*
 * Wraps both pager touch entry points in a try that catches only IllegalArgumentException, prints
 * its stack trace and returns false, so every other exception and every normal result passes
 * through unchanged.
 */
package com.aldaRel.photo.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager for zoomable pages. Multi-touch on such pages can make the pager's touch handling
 * throw IllegalArgumentException (pointer index out of range); that event is then dropped
 * instead of ending the app.
 */
public class HackyViewPager extends ViewPager {

	public HackyViewPager(Context context) {
		super(context);
	}

	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			// False from the intercept leaves the gesture with the child page, as if the pager had
			// not seen it.
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		try {
			return super.onTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			return false;
		}
	}
}
