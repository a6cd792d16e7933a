/*
 * Subclasses pick their options by calling the three-argument onCreate; the one-argument form
 * turns tinting on and the gesture off. Tinting makes the status bar translucent in onCreate, and
 * once a layout is set, onContentChanged makes the layout's root fit system windows. The gesture
 * detector sees every touch in dispatchTouchEvent before the views do. addActivity in onCreate and
 * removeActivity in onDestroy pair up only when the application is a MyApplication.
 */
package com.base.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.telnozo.quanzhou.R;
import com.telnozo.tmain.MyApplication;

/**
 * Base of the app's secondary screens. It tints the status bar with the app colour (API 19+),
 * offers a right-swipe back gesture, and keeps the activity registered with MyApplication from
 * onCreate to onDestroy so MyApplication.exit() can close it.
 */
public class ActivityBase extends Activity {

	private boolean mTintStatusBar = false;
	private boolean mNeedBackGesture = false;
	private GestureDetector mBackGesture = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		onCreate(savedInstanceState, true, false);
	}

	/**
	 * @param tintStatusBar translucent status bar tinted with the app colour (ignored below API 19)
	 * @param needBackGesture a right swipe finishes the activity
	 */
	protected void onCreate(Bundle savedInstanceState, boolean tintStatusBar, boolean needBackGesture) {
		super.onCreate(savedInstanceState);
		// Below API 19 tinting stays off, so neither initSystemBar nor the fit-system-windows step
		// runs.
		mTintStatusBar = tintStatusBar && Build.VERSION.SDK_INT >= 19;
		if (mTintStatusBar) {
			initSystemBar();
		}
		setNeedBackGesture(needBackGesture);
		if (getApplication() instanceof MyApplication) {
			((MyApplication) getApplication()).addActivity(this);
		}
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void initSystemBar() {
		// FLAG_TRANSLUCENT_STATUS lets content draw under the status bar, and the tint manager
		// then fills that strip with R.color.fushi_bg_red.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(R.color.fushi_bg_red);
	}

	@Override
	public void onContentChanged() {
		super.onContentChanged();
		// With a translucent status bar the layout would slide under it; the root keeps clear of it.
		if (mTintStatusBar) {
			// The first child of android.R.id.content is the root of the layout passed to
			// setContentView.
			ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
			if (content != null && content.getChildCount() > 0) {
				content.getChildAt(0).setFitsSystemWindows(true);
			}
		}
	}

	/** Enables or disables finishing the activity with a fling to the right. */
	public void setNeedBackGesture(boolean need) {
		mNeedBackGesture = need;
		// The detector is built only once: turning the gesture off just clears the flag, and
		// turning it on again reuses the detector.
		if (need && mBackGesture == null) {
			final float density = getResources().getDisplayMetrics().density;
			final int minVelocity = ViewConfiguration.get(this).getScaledMinimumFlingVelocity();
			mBackGesture = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
				@Override
				public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
					// onFling may pass a null start event, and such a fling is ignored.
					if (e1 == null || e2 == null) {
						return false;
					}
					float dx = e2.getX() - e1.getX();
					float dy = Math.abs(e2.getY() - e1.getY());
					// Mostly horizontal, rightwards, at least 100dp and fast enough.
					if (dx > 100 * density && dx > 2 * dy && velocityX > minVelocity) {
						// Example at density 2: a 300 px rightward fling with 100 px vertical
						// drift finishes, since 300 > 200 and 300 > 200. With 160 px drift it does
						// not, because 300 is not above 320.
						finish();
						return true;
					}
					return false;
				}
			});
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only a fling that finishes the activity consumes its event; every other event still
		// reaches the views.
		if (mNeedBackGesture && mBackGesture != null && mBackGesture.onTouchEvent(ev)) {
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	/** Lets the title bar's back button (R.id.back) finish the activity. */
	protected void finishOnBackClick() {
		// Needs a view with R.id.back in the current layout, so call it after setContentView.
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/** Colours a title bar (or the line under it) with the app colour. */
	public void changeSubTitleColor(View view) {
		if (view != null) {
			view.setBackgroundColor(getResources().getColor(R.color.fushi_bg_red));
		}
	}

	@Override
	protected void onDestroy() {
		// Removing the activity before super.onDestroy keeps MyApplication from holding a
		// destroyed activity.
		if (getApplication() instanceof MyApplication) {
			((MyApplication) getApplication()).removeActivity(this);
		}
		super.onDestroy();
	}
}
