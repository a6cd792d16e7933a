/*
 * Callback from a page's bottom bar to its host, carrying the tapped view's id.
 */
package com.telnozo.tmain;

/**
 * Bottom bar taps of a fragment page, reported with the tapped view's id (navi_home2, navi_yaodb2,
 * navi_city2); ActivityMain switches the column.
 */
public interface BottomClickListener {
	void click(int viewId);
}
