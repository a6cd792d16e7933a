/*
 * Subclass that adds nothing: its constructors pass straight through, so these fields share
 * EditTextWithFocus's row marking and FocusListener.
 */
package com.brarefen.news.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The user-info form's field; same behaviour as EditTextWithFocus, whose FocusListener callers
 * name as EditTextWithFocus2.FocusListener.
 */
public class EditTextWithFocus2 extends EditTextWithFocus {

	public EditTextWithFocus2(Context context) {
		super(context);
	}

	public EditTextWithFocus2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EditTextWithFocus2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
