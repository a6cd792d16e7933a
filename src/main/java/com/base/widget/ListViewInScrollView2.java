/*
 * Once setParentScrollView has been called, a touch that starts on the list tells that ScrollView
 * not to intercept until the finger lifts or the gesture is cancelled. The list then handles the
 * scroll itself. With no parent set it behaves as a plain ListView.
 */
package com.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.ScrollView;

/**
 * A fixed-height ListView inside a ScrollView that scrolls its own rows: while a finger is down
 * on it, the parent ScrollView is kept from taking the touch.
 */
public class ListViewInScrollView2 extends ListView {
	private ScrollView mParentScrollView = null;

	public ListViewInScrollView2(Context context) {
		super(context);
	}

	public ListViewInScrollView2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ListViewInScrollView2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setParentScrollView(ScrollView parent) {
		mParentScrollView = parent;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mParentScrollView != null) {
			int action = ev.getAction();
			if (action == MotionEvent.ACTION_DOWN) {
				// Set on ACTION_DOWN, before the parent can claim the drag.
				mParentScrollView.requestDisallowInterceptTouchEvent(true);
			} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				// Cleared at the end of the gesture so the parent scrolls normally for later
				// touches.
				mParentScrollView.requestDisallowInterceptTouchEvent(false);
			}
		}
		// The list's own interception stays unchanged.
		return super.onInterceptTouchEvent(ev);
	}
}
