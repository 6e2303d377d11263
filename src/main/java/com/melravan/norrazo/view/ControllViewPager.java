/*
 * A ViewPager whose paging can be switched off with setScrollable(false). Both touch methods then
 * return false, so swipes neither turn pages nor get intercepted from children. Any exception
 * thrown by the base handlers is reported as not handled.
 */
package com.melravan.norrazo.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ControllViewPager extends ViewPager {

	/**
	 * Starts enabled, so the pager behaves normally until told otherwise.
	 */
	private boolean scrollable = true;

	public ControllViewPager(Context context) {
		super(context);
	}

	public ControllViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollable(boolean scrollable) {
		this.scrollable = scrollable;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		try {
			return scrollable && super.onTouchEvent(ev);
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent arg0) {
		try {
			return scrollable && super.onInterceptTouchEvent(arg0);
		} catch (Exception e) {
			return false;
		}
	}
}
