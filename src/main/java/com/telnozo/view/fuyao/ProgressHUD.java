/*
 * Static factory for the progress dialog. show builds the dialog, passes the message, cancel flag
 * and cancel listener to DialogProgress.setup, sets the bar's indeterminate mode, displays the
 * dialog and returns it so the caller can dismiss it.
 */
package com.telnozo.view.fuyao;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.ProgressBar;

import com.base.widget.DialogProgress;
import com.telnozo.quanzhou.R;

/**
 * Busy indicator of the account screens, shown at once by show(); it uses the busy dialog's
 * layout and cannot be dismissed by a touch outside it.
 */
public class ProgressHUD extends DialogProgress {

	/**
	 * The private constructor forces every caller through show.
	 */
	private ProgressHUD(Context context) {
		super(context);
	}

	public static ProgressHUD show(Context context, CharSequence message, boolean indeterminate,
			boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		ProgressHUD hud = new ProgressHUD(context);
		hud.setup(message, cancelable, false, cancelListener);
		((ProgressBar) hud.findViewById(R.id.dialog_progress_bar)).setIndeterminate(indeterminate);
		hud.show();
		return hud;
	}
}
