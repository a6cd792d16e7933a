package com.telnozo.tmain.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telnozo.cms.column.ColumnBean;
import com.telnozo.quanzhou.R;
import com.telnozo.tmain.BottomClickListener;
import com.telnozo.tmain.SlidingMenuClickListener;

/** The shake column (menu enum 11, the bottom bar's shake): a titled page with the shake prompt. */
public class FragmentYao extends FragmentBase {

	private final SlidingMenuClickListener mListener;
	private final BottomClickListener mListenerBottom;
	private View mPage = null;

	public FragmentYao(SlidingMenuClickListener listener, BottomClickListener listenerBtm, ColumnBean columnBean) {
		mListener = listener;
		mListenerBottom = listenerBtm;
		this.columnBean = columnBean;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (mPage == null) {
			View titled = titledPage(inflater, getString(R.string.shell_navi_yao), mListener);
			View body = inflater.inflate(R.layout.page_text, (ViewGroup) titled.findViewById(R.id.page_body), true);
			((TextView) body.findViewById(R.id.page_text)).setText(R.string.shell_yao_prompt);
			mPage = wrapPage(inflater, titled, mListenerBottom);
		} else if (mPage.getParent() != null) {
			((ViewGroup) mPage.getParent()).removeView(mPage);
		}
		return mPage;
	}

	@Override
	public void onDestroy() {
		mPage = null;
		super.onDestroy();
	}
}
