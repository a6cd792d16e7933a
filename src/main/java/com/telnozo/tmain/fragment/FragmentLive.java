/*
 * Puts a WeLiveView under a titled page and forwards the lifecycle to it: resume, pause, stop and
 * destroy. The view exists from the first createPage until onDestroy.
 */
package com.telnozo.tmain.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telnozo.cms.column.ColumnBean;
import com.telnozo.tmain.BottomClickListener;
import com.telnozo.tmain.SlidingMenuClickListener;
import com.telnozo.weilive.WeLiveView;

/**
 * The live column (menu enum 100): hosts a WeLiveView under a title bar with the drawer button.
 * WeLiveView loads its lives on resume.
 */
public class FragmentLive extends FragmentBase {

	private WeLiveView mWeLiveView = null;

	/** For the system, which makes the fragment again without arguments when it restores ActivityMain. */
	public FragmentLive() {
		this(null, null, null);
	}

	public FragmentLive(SlidingMenuClickListener listener, BottomClickListener listenerBtm, ColumnBean columnBean) {
		super(listener, listenerBtm, columnBean);
	}

	@Override
	View createPage(LayoutInflater inflater) {
		// The view gets the column so it can show that section's lives.
		mWeLiveView = new WeLiveView(getActivity(), columnBean);
		// With an empty fallback, a column without a title leaves the title bar blank.
		View titled = titledPage(inflater, "");
		((ViewGroup) titled.findViewById(com.telnozo.quanzhou.R.id.page_body)).addView(mWeLiveView.mMainView,
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		return wrapPage(inflater, titled);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Null before the page is built and after onDestroy, so the forwarding is skipped then.
		if (mWeLiveView != null)
			mWeLiveView.onResume();
	}

	@Override
	public void onPause() {
		if (mWeLiveView != null)
			mWeLiveView.onPause();
		super.onPause();
	}

	@Override
	public void onStop() {
		if (mWeLiveView != null)
			mWeLiveView.onStop();
		super.onStop();
	}

	@Override
	public void onDestroy() {
		if (mWeLiveView != null)
			mWeLiveView.onDestroy();
		// Cleared after destroy so the lifecycle calls that follow do nothing.
		mWeLiveView = null;
		super.onDestroy();
	}
}
