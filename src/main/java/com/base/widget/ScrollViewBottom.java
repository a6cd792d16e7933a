/*
 * Watches each scroll change of the single child, keeps the last at-bottom state in mAtBottom, and
 * calls the listener only when that state flips.
 */
package com.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that tells its listener when the content is scrolled to the bottom and when it
 * leaves it again (each change once).
 */
public class ScrollViewBottom extends ScrollView {
	private ScrollViewBottomListener mListener = null;
	private boolean mAtBottom = false;

	public ScrollViewBottom(Context context) {
		super(context);
	}

	public ScrollViewBottom(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollViewBottom(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setScrollBottomListener(ScrollViewBottomListener listener) {
		mListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// The view is at the bottom when the scroll offset plus its height reaches the child's
		// height. For example, a child of 2000, a view of 800 and t of 1200 give 2000 >= 2000.
		// With no child it is never at the bottom.
		boolean atBottom = getChildCount() > 0
				&& t + getHeight() >= getChildAt(0).getHeight();
		if (atBottom != mAtBottom) {
			mAtBottom = atBottom;
			if (mListener != null) {
				mListener.bottom(atBottom);
			}
		}
	}
}
