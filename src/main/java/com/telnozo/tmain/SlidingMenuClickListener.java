package com.telnozo.tmain;

/** The drawer button of a page was tapped; ActivityMain opens the drawer. */
public interface SlidingMenuClickListener {
	void click();
}
