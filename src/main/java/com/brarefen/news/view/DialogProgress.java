/*
 * Subclass that adds a static factory: create builds the dialog and applies the message and cancel
 * options through the base class's setup.
 */
package com.brarefen.news.view;

import android.content.Context;
import android.content.DialogInterface;

/**
 * The news screens' busy dialog; the same dialog as com.base.widget.DialogProgress.
 */
public class DialogProgress extends com.base.widget.DialogProgress {

	protected DialogProgress(Context context) {
		super(context);
	}

	public static DialogProgress create(Context context, String message, boolean cancelable,
			boolean cancelOnTouchOutside, DialogInterface.OnCancelListener cancelListener) {
		DialogProgress dialog = new DialogProgress(context);
		dialog.setup(message, cancelable, cancelOnTouchOutside, cancelListener);
		return dialog;
	}
}
