/*
 * Hosts a CityView above the bottom bar and forwards resume, stop, destroy and key events to it.
 * It also carries a second column, the content column, which the host can read and replace.
 */
package com.telnozo.tmain.fragment;

import android.view.LayoutInflater;
import android.view.View;

import com.telnozo.cms.column.ColumnBean;
import com.telnozo.tmain.BottomClickListener;
import com.telnozo.tmain.SlidingMenuClickListener;
import com.telnozo.view.city.CityView;

/**
 * The city column (menu enum 12): hosts a CityView. Besides its menu column it holds the content
 * column the city page shows, at first the live column ActivityMain builds for it.
 */
public class FragmentCity extends FragmentBase {

	/**
	 * The column whose content the city page shows. It starts as the live column given to the
	 * constructor and may be null.
	 */
	private ColumnBean mContentColumnBean;
	private CityView mCityView = null;

	/** For the system, which makes the fragment again without arguments when it restores ActivityMain. */
	public FragmentCity() {
		this(null, null, null, null);
	}

	public FragmentCity(SlidingMenuClickListener listener, BottomClickListener listenerBtm,
			ColumnBean columnBean, ColumnBean liveColumnBean) {
		super(listener, listenerBtm, columnBean);
		mContentColumnBean = liveColumnBean;
	}

	public ColumnBean getContentColumnBean() {
		return mContentColumnBean;
	}

	public void setContentColumnBean(ColumnBean columnBean) {
		mContentColumnBean = columnBean;
	}

	@Override
	View createPage(LayoutInflater inflater) {
		// The CityView gets the drawer listener, since the city page has no titledPage bar of its
		// own.
		mCityView = new CityView(getActivity(), mListener);
		return wrapPage(inflater, mCityView.getMainView());
	}

	@Override
	public void onResume() {
		super.onResume();
		// Null before the page is first built and after onDestroy.
		if (mCityView != null)
			mCityView.onResume();
	}

	@Override
	public void onStop() {
		if (mCityView != null)
			mCityView.onStop();
		super.onStop();
	}

	@Override
	public void onDestroy() {
		if (mCityView != null)
			mCityView.onDestroy();
		mCityView = null;
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode) {
		// The view sees the key but the page never reports it consumed, so ActivityMain still
		// handles it.
		if (mCityView != null)
			mCityView.onKeyDown(keyCode);
		return false;
	}
}
