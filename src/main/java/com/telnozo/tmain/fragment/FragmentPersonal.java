/*
 * Hosts a PersonalView built from the personal layout and forwards fragment lifecycle, key,
 * visibility and activity-result events to it, each only while the view exists. Clicks on three
 * bottom navigation tabs inside that view are passed on as view ids to the bottom listener. The
 * view is built on the first onCreateView, reused by later ones, and dropped in onDestroy.
 */
package com.telnozo.tmain.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telnozo.cms.column.ColumnBean;
import com.telnozo.quanzhou.R;
import com.telnozo.tmain.BottomClickListener;
import com.telnozo.tmain.SlidingMenuClickListener;
import com.telnozo.view.personal.PersonalView;

public class FragmentPersonal extends FragmentBase {
	private static final String TAG = "FragmentPersonal";

	/**
	 * Built lazily in onCreateView and cleared in onDestroy; each forwarding method checks it for
	 * null, so events before creation or after destruction do nothing.
	 */
	private PersonalView mPersonalView = null;

	private SlidingMenuClickListener mListener = null;
	private BottomClickListener mListenerBottom = null;
	// 底部栏3个tab项
	private View mNaviHome2 = null;
	private View mNaviYao2 = null;
	private View mNaviCity2 = null;

	/** For the system, which makes the fragment again without arguments when it restores ActivityMain. */
	public FragmentPersonal() {
		// With all three arguments null, tab clicks are dropped by the null check in
		// mOnClickListener.
		this(null, null, null);
	}

	public FragmentPersonal(SlidingMenuClickListener listener, BottomClickListener listenerBtm, ColumnBean columnBean) {
		mListener = listener;
		mListenerBottom = listenerBtm;
		this.columnBean = columnBean;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "onCreate");
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.i(TAG, "onCreateView");
		// Built only once, so the tab listeners are attached once and later onCreateView calls
		// return the same main view.
		if (mPersonalView == null) {
			mPersonalView = new PersonalView(getActivity(), LayoutInflater.from(getActivity()).inflate(R.layout.personal, null), mListener, columnBean);

			mNaviHome2 = mPersonalView.getMainView().findViewById(R.id.navi_home2);
			mNaviYao2 = mPersonalView.getMainView().findViewById(R.id.navi_yaodb2);
			mNaviCity2 = mPersonalView.getMainView().findViewById(R.id.navi_city2);

			mNaviHome2.setOnClickListener(mOnClickListener);
			mNaviYao2.setOnClickListener(mOnClickListener);
			mNaviCity2.setOnClickListener(mOnClickListener);
		}

		return mPersonalView.getMainView();
	}

	/**
	 * Passes the clicked view's id, e.g. R.id.navi_home2, so the bottom listener can tell the
	 * three tabs apart; nothing happens when no bottom listener was given.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mListenerBottom != null)
				mListenerBottom.click(v.getId());
		}
	};

	@Override
	public void onDestroy() {
		Log.i(TAG, "onDestroy");
		if (mPersonalView != null)
			mPersonalView.onDestroy();
		// Dropping the reference makes the next onCreateView build a new PersonalView.
		mPersonalView = null;

		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		Log.i(TAG, "onDestroyView");
		super.onDestroyView();
	}

	@Override
	public void onPause() {
		Log.i(TAG, "onPause");
		super.onPause();
	}

	@Override
	public void onStop() {
		Log.i(TAG, "onStop");
		if (mPersonalView != null)
			mPersonalView.onStop();

		super.onStop();
	}

	@Override
	public boolean onKeyDown(int keyCode) {
		Log.i(TAG, "onKeyDown");
		if (mPersonalView != null)
			mPersonalView.onKeyDown(keyCode);

		// Reports false whatever the view does with the key.
		return false;
	}

	@Override
	public void onResume() {
		Log.i(TAG, "onResume");
		if (mPersonalView != null)
			mPersonalView.onResume();

		super.onResume();
	}

	@Override
	public void onDetach() {
		Log.i(TAG, "onDetach");
		super.onDetach();
	}

	@Override
	public void onAttach(Activity activity) {
		Log.i(TAG, "onAttach");
		super.onAttach(activity);
	}

	/** 打开侧边栏时被调用 */
	@Override
	public void onOpenMenu() {

	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// The flag passed is the new visibility: hiding calls onHide(false), showing calls
		// onShow(true).
		if(hidden)
		{
			if (mPersonalView != null)
				mPersonalView.onHide(!hidden);
		}else
		{
			if (mPersonalView != null)
				mPersonalView.onShow(!hidden);

		}
		
		
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results reach the view only while it exists; the base class method is not called here.
		if (mPersonalView != null)
			mPersonalView.onActivityResult(requestCode, resultCode, data);
	}


}
