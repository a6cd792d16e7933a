/*
 * Decides on each finger down whether the parent ScrollViewBottom may take the gesture, based on
 * whether the page can scroll at all. It hands control back when the gesture ends. Without
 * setParentScrollView it behaves as a plain WebView.
 */
package com.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * A WebView inside a ScrollViewBottom: while the page itself can still scroll, the parent is kept
 * from taking the touch; at the page's end the parent scrolls on (to the comments below).
 */
public class WebViewInScrollView extends WebView {
	private ScrollViewBottom mParentScrollView = null;

	public WebViewInScrollView(Context context) {
		super(context);
	}

	public WebViewInScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WebViewInScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setParentScrollView(ScrollViewBottom parent) {
		mParentScrollView = parent;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mParentScrollView != null) {
			// This is true if the page can scroll either up or down. Only the down event uses it,
			// so that choice holds for the whole gesture.
			boolean canScroll = canScrollVertically(1) || canScrollVertically(-1);
			if (ev.getAction() == MotionEvent.ACTION_DOWN) {
				mParentScrollView.requestDisallowInterceptTouchEvent(canScroll);
			} else if (ev.getAction() == MotionEvent.ACTION_UP
					|| ev.getAction() == MotionEvent.ACTION_CANCEL) {
				mParentScrollView.requestDisallowInterceptTouchEvent(false);
			}
		}
		return super.onTouchEvent(ev);
	}
}
