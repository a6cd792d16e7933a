/*
 * create builds the dialog and then calls setup, which applies the message, the cancel options and
 * the cancel listener; the caller shows the dialog. The constructor gives it a window with no
 * title, R.layout.dialog_progress and a transparent background. It is protected, so subclasses can
 * call setup themselves.
 */
package com.base.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.telnozo.quanzhou.R;

/**
 * Small busy dialog: a spinner with an optional message (hidden when empty).
 */
public class DialogProgress extends Dialog {

	protected DialogProgress(Context context) {
		super(context);
		// The no-title feature has to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_progress);
		// A transparent window background leaves only the layout's own drawing visible.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	public static DialogProgress create(Context context, String message, boolean cancelable,
			boolean cancelOnTouchOutside, DialogInterface.OnCancelListener cancelListener) {
		DialogProgress dialog = new DialogProgress(context);
		dialog.setup(message, cancelable, cancelOnTouchOutside, cancelListener);
		return dialog;
	}

	protected void setup(CharSequence message, boolean cancelable, boolean cancelOnTouchOutside,
			DialogInterface.OnCancelListener cancelListener) {
		setMessage(message);
		setCancelable(cancelable);
		setCanceledOnTouchOutside(cancelOnTouchOutside);
		setOnCancelListener(cancelListener);
	}

	public void setMessage(CharSequence message) {
		TextView text = (TextView) findViewById(R.id.dialog_progress_message);
		text.setText(message);
		// A null or empty message hides the text view so it takes no space.
		text.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
	}
}
