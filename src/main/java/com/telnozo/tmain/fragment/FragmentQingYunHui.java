/*
 * Wraps a QingYunHuiView and forwards stop, resume, key and destroy events to it, each only while
 * the view exists. Three bottom navigation tabs in that view send their view ids to the bottom
 * listener. The view is built on the first onCreateView, reused after, and released in onDestroy.
 */
package com.telnozo.tmain.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telnozo.cms.column.ColumnBean;
import com.telnozo.quanzhou.R;
import com.telnozo.tmain.BottomClickListener;
import com.telnozo.tmain.SlidingMenuClickListener;
import com.telnozo.view.qingyunhui.QingYunHuiView;

public class FragmentQingYunHui extends FragmentBase {
	private static final String TAG = "FragmentQingYunHui";

	/**
	 * Lazily built in onCreateView and cleared in onDestroy; forwarding methods check it for null
	 * first.
	 */
	private QingYunHuiView mQingYunHuiView = null;

	private SlidingMenuClickListener mListener = null;
	private BottomClickListener mListenerBottom = null;
	// 底部栏3个tab项
	private View mNaviHome2 = null;
	private View mNaviYao2 = null;
	private View mNaviCity2 = null;

	/**
	 * Any listener may be null; a null bottom listener makes tab clicks do nothing.
	 */
	public FragmentQingYunHui(SlidingMenuClickListener listener, BottomClickListener listenerBtm, ColumnBean columnBean) {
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
		// Built only once, so the tab listeners are set once and later calls return the same main
		// view.
		if (mQingYunHuiView == null) {
			mQingYunHuiView = new QingYunHuiView(getActivity(), mListener, columnBean);

			mNaviHome2 = mQingYunHuiView.getMainView().findViewById(R.id.navi_home2);
			mNaviYao2 = mQingYunHuiView.getMainView().findViewById(R.id.navi_yaodb2);
			mNaviCity2 = mQingYunHuiView.getMainView().findViewById(R.id.navi_city2);

			mNaviHome2.setOnClickListener(mOnClickListener);
			mNaviYao2.setOnClickListener(mOnClickListener);
			mNaviCity2.setOnClickListener(mOnClickListener);
		}

		return mQingYunHuiView.getMainView();
	}

	/**
	 * Passes the clicked tab's id, e.g. R.id.navi_city2, so the listener can tell the three tabs
	 * apart.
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
		if (mQingYunHuiView != null)
			mQingYunHuiView.onDestroy();
		// Releasing the reference makes the next onCreateView build a fresh view.
		mQingYunHuiView = null;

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
		if (mQingYunHuiView != null)
			mQingYunHuiView.onStop();

		super.onStop();
	}

	@Override
	public boolean onKeyDown(int keyCode) {
		Log.i(TAG, "onKeyDown");
		if (mQingYunHuiView != null)
			mQingYunHuiView.onKeyDown(keyCode);

		// Reports false whatever the view does with the key.
		return false;
	}

	@Override
	public void onResume() {
		Log.i(TAG, "onResume");
		if (mQingYunHuiView != null)
			mQingYunHuiView.onResume();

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
}
