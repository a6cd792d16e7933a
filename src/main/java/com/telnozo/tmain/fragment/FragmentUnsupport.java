/*
 * A titled page for a column this version cannot show, with the column's title or the app name and
 * a fixed prompt text.
 */
package com.telnozo.tmain.fragment;

import android.view.LayoutInflater;
import android.view.View;

import com.telnozo.cms.column.ColumnBean;
import com.telnozo.quanzhou.R;
import com.telnozo.tmain.BottomClickListener;
import com.telnozo.tmain.SlidingMenuClickListener;

/** A column of an unknown menu enum (-1): a titled page saying it is not supported in this version. */
public class FragmentUnsupport extends FragmentBase {

	/** For the system, which makes the fragment again without arguments when it restores ActivityMain. */
	public FragmentUnsupport() {
		this(null, null, null);
	}

	public FragmentUnsupport(SlidingMenuClickListener listener, BottomClickListener listenerBtm, ColumnBean columnBean) {
		super(listener, listenerBtm, columnBean);
	}

	@Override
	View createPage(LayoutInflater inflater) {
		// The app name stands in when the column has no title.
		View titled = titledPage(inflater, getString(R.string.app_name));
		addText(inflater, titled, R.string.shell_unsupport_prompt);
		return wrapPage(inflater, titled);
	}
}
