/*
 * Claims each touch for the pager on finger down by asking every registered parent not to
 * intercept. It releases the parents again when the move turns mostly vertical or the gesture
 * ends. Parents must be added with addViewGroup to take part.
 */
package com.base.widget;

import java.util.ArrayList;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

/**
 * A ViewPager inside scrolling parents (a ListView header inside an outer ViewPager). The parents
 * registered with addViewGroup are kept from taking a horizontal swipe while a finger is on the
 * pager; a mostly vertical move gives the touch back to them.
 */
public class ViewPagerInListView extends ViewPager {
	private final ArrayList<ViewGroup> mGroups = new ArrayList<ViewGroup>();
	private float mDownX;
	private float mDownY;

	public ViewPagerInListView(Context context) {
		super(context);
	}

	public ViewPagerInListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addViewGroup(ViewGroup group) {
		// Null and duplicate groups are ignored, so each parent is asked only once per event.
		if (group != null && !mGroups.contains(group)) {
			mGroups.add(group);
		}
	}

	public void removeViewGroup(ViewGroup group) {
		mGroups.remove(group);
	}

	private void disallowParents(boolean disallow) {
		for (ViewGroup g : mGroups) {
			g.requestDisallowInterceptTouchEvent(disallow);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The down position is the reference for every later move of the same gesture.
			mDownX = ev.getX();
			mDownY = ev.getY();
			disallowParents(true);
			break;
		case MotionEvent.ACTION_MOVE:
			// This compares the total travel since down. A dy of 20 against a dx of 5 releases the
			// parents, and they stay released until the next down.
			if (Math.abs(ev.getY() - mDownY) > Math.abs(ev.getX() - mDownX)) {
				disallowParents(false);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			disallowParents(false);
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
}
