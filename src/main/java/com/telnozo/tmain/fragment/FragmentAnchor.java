/*
 * Shows the anchor column's url in a WidgetWeb inside a titled page, or a text saying there is
 * none. The web widget exists only in the url case and is released in onDestroy.
 */
package com.telnozo.tmain.fragment;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telnozo.cms.column.ColumnBean;
import com.telnozo.quanzhou.R;
import com.telnozo.tmain.BottomClickListener;
import com.telnozo.tmain.SlidingMenuClickListener;
import com.telnozo.view.widget.WidgetWeb;

/** The anchor column (menu enum 900): a titled page that loads the column's url, or says it has none. */
public class FragmentAnchor extends FragmentBase {

	private WidgetWeb mWidgetWeb = null;

	/** For the system, which makes the fragment again without arguments when it restores ActivityMain. */
	public FragmentAnchor() {
		this(null, null, null);
	}

	public FragmentAnchor(SlidingMenuClickListener listener, BottomClickListener listenerBtm, ColumnBean columnBean) {
		super(listener, listenerBtm, columnBean);
	}

	@Override
	View createPage(LayoutInflater inflater) {
		View titled = titledPage(inflater, getString(R.string.shell_navi_anchor));
		// Without a column the url is null and the empty-text page is shown.
		String url = columnBean != null ? columnBean.getUrl() : null;
		if (TextUtils.isEmpty(url)) {
			addText(inflater, titled, R.string.shell_anchor_empty);
		} else {
			// The widget's main view is added to page_body and fills it.
			mWidgetWeb = new WidgetWeb(getActivity(), url, false);
			((ViewGroup) titled.findViewById(R.id.page_body)).addView(mWidgetWeb.mMainView,
					new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.MATCH_PARENT));
		}
		// The titled content sits above the bottom bar.
		return wrapPage(inflater, titled);
	}

	@Override
	public void onDestroy() {
		if (mWidgetWeb != null)
			mWidgetWeb.onDestroy();
		// Cleared after destroy so a later call does nothing with the released widget.
		mWidgetWeb = null;
		super.onDestroy();
	}
}
