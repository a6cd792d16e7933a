/*
 * Callback through which ScrollViewBottom reports reaching or leaving its end.
 */
package com.base.widget;

/** Told by a ScrollViewBottom whenever its scroll position reaches (true) or leaves (false) the end. */
public interface ScrollViewBottomListener {
	public void bottom(boolean isBottom);
}
