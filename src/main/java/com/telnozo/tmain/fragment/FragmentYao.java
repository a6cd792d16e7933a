/*
 * Builds the shake column's page from FragmentBase helpers: a titled page that carries the shake
 * prompt text, wrapped by wrapPage before it is returned.
 */
package com.telnozo.tmain.fragment;

import android.view.LayoutInflater;
import android.view.View;

import com.telnozo.cms.column.ColumnBean;
import com.telnozo.quanzhou.R;
import com.telnozo.tmain.BottomClickListener;
import com.telnozo.tmain.SlidingMenuClickListener;

/** The shake column (menu enum 11, the bottom bar's shake): a titled page with the shake prompt. */
public class FragmentYao extends FragmentBase {

	/** For the system, which makes the fragment again without arguments when it restores ActivityMain. */
	public FragmentYao() {
		this(null, null, null);
	}

	public FragmentYao(SlidingMenuClickListener listener, BottomClickListener listenerBtm, ColumnBean columnBean) {
		super(listener, listenerBtm, columnBean);
	}

	@Override
	View createPage(LayoutInflater inflater) {
		// The prompt is added to the titled view before wrapping, so it ends up inside the view
		// that wrapPage returns.
		View titled = titledPage(inflater, getString(R.string.shell_navi_yao));
		addText(inflater, titled, R.string.shell_yao_prompt);
		return wrapPage(inflater, titled);
	}
}
