package com.telnozo.tmain.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telnozo.cms.column.ColumnBean;
import com.telnozo.tmain.BottomClickListener;
import com.telnozo.tmain.SlidingMenuClickListener;
import com.telnozo.view.column.ColumnListView;

/** The video-on-demand column (menu enum 200): hosts a ColumnListView of the column. */
public class FragmentVod extends FragmentBase {

	private final SlidingMenuClickListener mListener;
	private final BottomClickListener mListenerBottom;
	private ColumnListView mColumnListView = null;
	private View mPage = null;

	public FragmentVod(SlidingMenuClickListener listener, BottomClickListener listenerBtm, ColumnBean columnBean) {
		mListener = listener;
		mListenerBottom = listenerBtm;
		this.columnBean = columnBean;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (mPage == null) {
			mColumnListView = new ColumnListView(getActivity(), mListener, columnBean);
			mPage = wrapPage(inflater, mColumnListView.getMainView(), mListenerBottom);
		} else if (mPage.getParent() != null) {
			((ViewGroup) mPage.getParent()).removeView(mPage);
		}
		return mPage;
	}

	@Override
	public void onResume() {
		super.onResume();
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
		mPage = null;
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode) {
		return mColumnListView != null && mColumnListView.onKeyDown(keyCode);
	}
}
