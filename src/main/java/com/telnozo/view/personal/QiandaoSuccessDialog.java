/*
 * Shows a dialog that displays the amount passed as fubi. The constructors are private, so the
 * static show method is the only way to build one; it inflates the qiandaosuccess layout, wires
 * the close view and sets window dimming before showing it.
 */
package com.telnozo.view.personal;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.telnozo.quanzhou.R;

public class QiandaoSuccessDialog extends Dialog{


	private QiandaoSuccessDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	private QiandaoSuccessDialog(Context context, int theme) {
		super(context, theme);
	}

	private QiandaoSuccessDialog(Context context) {
		super(context);
	}

	/**
	 * Builds a new dialog with the upgrade_prompt_dialog style on every call; nothing is kept
	 * between calls.
	 */
	public static void show(Context context, String fubi){
		final QiandaoSuccessDialog dialog = new QiandaoSuccessDialog(context, R.style.upgrade_prompt_dialog);
		View view = LayoutInflater.from(context).inflate(R.layout.qiandaosuccess, null);
		TextView mFuBi = (TextView) view.findViewById(R.id.fubi);
		// A null amount becomes an empty label.
		mFuBi.setText(fubi==null?"":fubi);
		View vClose = view.findViewById(R.id.close);
		vClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(view);
		// Besides the close view, the back key and touches outside the dialog also dismiss it.
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		// Dims the content behind to half and requests blur behind the window.
		lp.dimAmount=0.5f;
		dialog.getWindow().setAttributes(lp);
		dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND); 
		dialog.show();
	}
	
}
