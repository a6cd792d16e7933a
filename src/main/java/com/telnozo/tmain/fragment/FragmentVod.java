/*
 * Hosts a ColumnListView above the bottom bar, forwards lifecycle calls to it and lets it consume
 * the back key.
 */
package com.telnozo.tmain.fragment;

import android.view.LayoutInflater;
import android.view.View;

import com.telnozo.cms.column.ColumnBean;
import com.telnozo.tmain.BottomClickListener;
import com.telnozo.tmain.SlidingMenuClickListener;
import com.telnozo.view.column.ColumnListView;

/** The video-on-demand column (menu enum 200): hosts a ColumnListView of the column. */
public class FragmentVod extends FragmentBase {

	private ColumnListView mColumnListView = null;

	/** For the system, which makes the fragment again without arguments when it restores ActivityMain. */
	public FragmentVod() {
		this(null, null, null);
	}

	public FragmentVod(SlidingMenuClickListener listener, BottomClickListener listenerBtm, ColumnBean columnBean) {
		super(listener, listenerBtm, columnBean);
	}

	@Override
	View createPage(LayoutInflater inflater) {
		// The list view gets the drawer listener and the column, and builds its own title bar.
		mColumnListView = new ColumnListView(getActivity(), mListener, columnBean);
		return wrapPage(inflater, mColumnListView.getMainView());
	}

	@Override
	public void onResume() {
		super.onResume();
		// Null before the page is built and after onDestroy.
		if (mColumnListView != null)
			mColumnListView.onResume();
	}

	@Override
	public void onStop() {
		if (mColumnListView != null)
			mColumnListView.onStop();
		super.onStop();
	}

	@Override
	public void onDestroy() {
		if (mColumnListView != null)
			mColumnListView.onDestroy();
		mColumnListView = null;
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode) {
		// The key counts as consumed only when the list view exists and reports it handled;
		// otherwise ActivityMain takes it.
		return mColumnListView != null && mColumnListView.onKeyDown(keyCode);
	}
}
