/*
 * Base for embedded pages: a subclass assigns mMainView and overrides whichever of the empty hooks
 * it needs.
 */
package com.telnozo.view.widget;

import android.view.View;

/**
 * A page held inside a screen rather than an Activity of its own. The page builds mMainView, the
 * host adds it to its layout and forwards its lifecycle calls.
 */
public abstract class NestView {

	/** the page's root view, built by the subclass */
	public View mMainView = null;

	public void onResume() {
	}

	public void onPause() {
	}

	public void onStop() {
	}

	public void onDestroy() {
	}
}
