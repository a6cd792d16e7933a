/*
 * Joins OnPageChangeListener with binding to a pager and a forwarding listener, because the pager
 * keeps only the indicator as its listener.
 */
package com.base.viewpagerindicator;

import android.support.v4.view.ViewPager;

/**
 * A view that shows which page of a ViewPager is current. It becomes the pager's page change
 * listener, so other listeners are set on the indicator, which passes the events on.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {
	void setViewPager(ViewPager view);

	void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);
}
