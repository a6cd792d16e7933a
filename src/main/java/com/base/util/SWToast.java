/*
 * init stores an application context in a static field, and getToast returns a lazily made
 * singleton. Each toast call resolves its text and duration first. It then runs one show step
 * directly on the main thread or posts it there. Only that step creates or updates mToast, so the
 * single Toast is touched from one thread only.
 */
package com.base.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * App-wide toaster. Toasts may be requested from any thread; they are shown on the main thread
 * through one reused Toast, so a new message replaces the one on screen. MyApplication calls
 * init(Context) once at start.
 */
public class SWToast {

	private static SWToast sInstance = null;
	private static Context sContext = null;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private Toast mToast = null;

	private SWToast() {
	}

	public static void init(Context context) {
		sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static synchronized SWToast getToast() {
		if (sInstance == null) {
			sInstance = new SWToast();
		}
		return sInstance;
	}

	/** A Handler on the main thread. */
	public Handler getHandler() {
		return mHandler;
	}

	/** @param duration Toast.LENGTH_SHORT (0) or Toast.LENGTH_LONG (1) */
	public void toast(int resId, int duration) {
		// Throws IllegalStateException through context() if init was not called first.
		toast(context().getString(resId), duration);
	}

	/** @param longDuration true shows the toast for Toast.LENGTH_LONG */
	public void toast(int resId, boolean longDuration) {
		toast(resId, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
	}

	public void toast(final String text, final int duration) {
		final Context context = context();
		// Any duration other than LENGTH_LONG becomes LENGTH_SHORT; for example, 5 gives a short
		// toast.
		final int length = duration == Toast.LENGTH_LONG ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
		Runnable show = new Runnable() {
			@Override
			public void run() {
				if (mToast == null) {
					// The first toast creates mToast; later ones change its text and length and
					// show it again, which replaces the message on screen.
					mToast = Toast.makeText(context, text, length);
				} else {
					mToast.setText(text);
					mToast.setDuration(length);
				}
				mToast.show();
			}
		};
		// On the main thread the toast shows at once; from any other thread it waits for the main
		// looper.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			show.run();
		} else {
			mHandler.post(show);
		}
	}

	private static Context context() {
		if (sContext == null) {
			throw new IllegalStateException("SWToast.init(Context) has not been called");
		}
		return sContext;
	}
}
