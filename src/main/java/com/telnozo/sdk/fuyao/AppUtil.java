/*
 * Static UI helpers for the account screens; the one here asks InputMethodManager to hide the
 * keyboard.
 */
package com.telnozo.sdk.fuyao;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/** Small helpers of the account screens. */
public class AppUtil {

	/** Hides the soft keyboard opened for editText. */
	public static void colseKeyboard(Context context, EditText editText) {
		// Null arguments do nothing, as does a missing input method service.
		if (context == null || editText == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		}
	}
}
