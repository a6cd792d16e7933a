/*
 * A FragmentAlive whose tabs are always the top-level columns. The menu row's column is still used
 * for the title bar.
 */
package com.telnozo.tmain.fragment;

import com.telnozo.cms.column.ColumnBean;
import com.telnozo.tmain.BottomClickListener;
import com.telnozo.tmain.MenuSetListener;
import com.telnozo.tmain.SlidingMenuClickListener;

/**
 * The home column (menu enum 10, the bottom bar's home): the news pager over the platform's
 * top-level columns (pid 0), because the home column itself (id -9992, or the drawer row's id) is
 * not a platform column.
 * The MenuSetListener (ActivityMain's setMenu) is kept for opening another column from the page.
 */
public class FragmentHome extends FragmentAlive {

	private final MenuSetListener mMenuSetListener;

	/** For the system, which makes the fragment again without arguments when it restores ActivityMain. */
	public FragmentHome() {
		this(null, null, null, null);
	}

	public FragmentHome(SlidingMenuClickListener listener, BottomClickListener listenerBtm,
			MenuSetListener menuSetListener, ColumnBean columnBean) {
		// The column is still given to the base so its title appears, even though the tabs ignore
		// its id.
		super(listener, listenerBtm, columnBean);
		mMenuSetListener = menuSetListener;
	}

	@Override
	int getParentColumnId() {
		return 0;   // the top-level columns, whatever the menu row's id
	}
}
