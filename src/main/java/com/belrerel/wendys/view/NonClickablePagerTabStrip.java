/*
 * Tab strip that, while switching is disabled, intercepts every touch and then declines it, so
 * tapping a tab title does nothing.
 */
package com.belrerel.wendys.view;

import android.content.Context;
import android.support.v4.view.PagerTabStrip;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Pager tab strip whose tab clicks can be disabled.
 *
 */
public class NonClickablePagerTabStrip extends PagerTabStrip {

	/**
	 * Starts disabled, so tab taps are ignored until setIsTabSwitchEnabled(true).
	 */
	private boolean isTabSwitchEnabled = false;

	public NonClickablePagerTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NonClickablePagerTabStrip(Context context) {
		super(context);
	}

	public void setIsTabSwitchEnabled(boolean isTabSwitchEnabled) {
		this.isTabSwitchEnabled = isTabSwitchEnabled;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (isTabSwitchEnabled) {
			return super.onTouchEvent(ev);
		} else {
			return false;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (isTabSwitchEnabled) {
			return super.onInterceptTouchEvent(ev);
		} else {
			// Intercepting sends the gesture to onTouchEvent, which declines it.
			return true;
		}
	}
}
