/*
 * Builds a SlidingMenu on the left of the given activity and returns it; each call makes and
 * attaches a new one.
 */
package com.brarefen.news.view;

import android.app.Activity;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.telnozo.quanzhou.R;

/**
 * Builds the left drawer of the main screen: a SlidingMenu that takes over the activity's content
 * and shows R.layout.drawer_menu behind it (app_name header, pull-to-refresh list of menu rows).
 */
public class DrawerView {

	private final Activity mActivity;

	public DrawerView(Activity activity) {
		mActivity = activity;
	}

	public SlidingMenu initSlidingMenu() {
		SlidingMenu slidingMenu = new SlidingMenu(mActivity);
		slidingMenu.setMode(SlidingMenu.LEFT);
		// Margin touch mode opens the drawer only when dragged from the screen edge, so swipes
		// inside the content stay with the content.
		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		slidingMenu.attachToActivity(mActivity, SlidingMenu.SLIDING_CONTENT);
		slidingMenu.setMenu(R.layout.drawer_menu);
		return slidingMenu;
	}
}
