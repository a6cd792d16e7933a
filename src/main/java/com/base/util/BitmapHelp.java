/*
 * Lazily builds one BitmapUtils under the class lock and returns it to every caller. It is built
 * from the application context when one exists, so the shared instance holds no activity.
 */
package com.base.util;

import android.content.Context;

import com.lidroid.xutils.BitmapUtils;

/**
 * Holds the one BitmapUtils the app shares, so every list uses the same memory and disk cache.
 */
public class BitmapHelp {

	private static BitmapUtils sBitmapUtils = null;

	private BitmapHelp() {
	}

	public static synchronized BitmapUtils getBitmapUtils(Context context) {
		if (sBitmapUtils == null) {
			sBitmapUtils = new BitmapUtils(context.getApplicationContext() != null
					? context.getApplicationContext() : context);
		}
		return sBitmapUtils;
	}
}
