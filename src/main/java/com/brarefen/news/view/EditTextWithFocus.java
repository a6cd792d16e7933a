/*
 * Mirrors the field's focus onto an outer row view's selected state and passes each focus change
 * to an optional listener, both from onFocusChanged.
 */
package com.brarefen.news.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

/**
 * EditText of the form screens: while it has focus its row (setViewParent) is marked selected,
 * so the row's selector can highlight it, and a FocusListener hears each focus change.
 */
public class EditTextWithFocus extends EditText {

	public interface FocusListener {
		void hasFocus(boolean hasFocus);
	}

	private View mViewParent = null;
	private FocusListener mFocusListener = null;

	public EditTextWithFocus(Context context) {
		super(context);
	}

	public EditTextWithFocus(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EditTextWithFocus(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setViewParent(View parent) {
		mViewParent = parent;
		if (parent != null) {
			// The row is synced with the current focus at once, so a row set after the field
			// already has focus still shows it.
			parent.setSelected(hasFocus());
		}
	}

	public void setFocusListener(FocusListener listener) {
		mFocusListener = listener;
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		if (mViewParent != null) {
			// The row is updated before the listener runs, so the listener always sees the row in
			// its new state.
			mViewParent.setSelected(focused);
		}
		if (mFocusListener != null) {
			mFocusListener.hasFocus(focused);
		}
	}
}
