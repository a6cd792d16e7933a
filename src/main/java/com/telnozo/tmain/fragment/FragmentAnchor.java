package com.telnozo.tmain.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telnozo.cms.column.ColumnBean;
import com.telnozo.quanzhou.R;
import com.telnozo.tmain.BottomClickListener;
import com.telnozo.tmain.SlidingMenuClickListener;
import com.telnozo.view.widget.WidgetWeb;

/** The anchor column (menu enum 900): a titled page that loads the column's url, or says it has none. */
public class FragmentAnchor extends FragmentBase {

	private final SlidingMenuClickListener mListener;
	private final BottomClickListener mListenerBottom;
	private View mPage = null;
	private WidgetWeb mWidgetWeb = null;

	public FragmentAnchor(SlidingMenuClickListener listener, BottomClickListener listenerBtm, ColumnBean columnBean) {
		mListener = listener;
		mListenerBottom = listenerBtm;
		this.columnBean = columnBean;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (mPage == null) {
			View titled = titledPage(inflater, getString(R.string.shell_navi_anchor), mListener);
			ViewGroup bodyParent = (ViewGroup) titled.findViewById(R.id.page_body);
			String url = columnBean != null ? columnBean.getUrl() : null;
			if (TextUtils.isEmpty(url)) {
				View body = inflater.inflate(R.layout.page_text, bodyParent, true);
				((TextView) body.findViewById(R.id.page_text)).setText(R.string.shell_anchor_empty);
			} else {
				mWidgetWeb = new WidgetWeb(getActivity(), url, false);
				bodyParent.addView(mWidgetWeb.mMainView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
			}
			mPage = wrapPage(inflater, titled, mListenerBottom);
		} else if (mPage.getParent() != null) {
			((ViewGroup) mPage.getParent()).removeView(mPage);
		}
		return mPage;
	}

	@Override
	public void onDestroy() {
		if (mWidgetWeb != null)
			mWidgetWeb.onDestroy();
		mWidgetWeb = null;
		mPage = null;
		super.onDestroy();
	}
}
