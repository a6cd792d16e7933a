/*
 * Base for the column pages ActivityMain hosts. Subclasses build their whole view in createPage
 * with the helpers titledPage, addText and wrapPage. onCreateView caches that view in mPage and
 * hands the same instance back on later calls, detaching it from its old parent first. The drawer
 * and bottom-bar listeners come in through the constructor and are null for fragments the system
 * recreates without arguments; the click handlers check for that.
 */
package com.telnozo.tmain.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telnozo.cms.column.ColumnBean;
import com.telnozo.quanzhou.R;
import com.telnozo.tmain.BottomClickListener;
import com.telnozo.tmain.SlidingMenuClickListener;

/**
 * Base of the column pages ActivityMain shows in R.id.viewcontainer. ActivityMain caches pages by
 * columnBean's id, hands them the back key first and tells them when the drawer opens. A page
 * that implements createPage is built once and the same view is given back each time the
 * fragment's view is recreated, until onDestroy.
 */
public abstract class FragmentBase extends Fragment {

	/** The column this page shows. */
	public ColumnBean columnBean = null;

	/** The drawer button's and the bottom bar's listeners, null where the page has none. */
	final SlidingMenuClickListener mListener;
	final BottomClickListener mListenerBottom;
	/**
	 * The cached page. Built on the first onCreateView and cleared in onDestroy.
	 */
	private View mPage = null;

	public FragmentBase() {
		this(null, null, null);
	}

	/**
	 * Package-private, so only subclasses in this package pass listeners. Their public no-argument
	 * constructors pass nulls.
	 */
	FragmentBase(SlidingMenuClickListener listener, BottomClickListener listenerBtm, ColumnBean columnBean) {
		mListener = listener;
		mListenerBottom = listenerBtm;
		this.columnBean = columnBean;
	}

	/** The page's view, built on the first onCreateView; null where the fragment has none. */
	View createPage(LayoutInflater inflater) {
		return null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A view can have only one parent. An earlier container that still holds the page must let
		// it go before the new container can take it.
		if (mPage == null) {
			mPage = createPage(inflater);
		} else if (mPage.getParent() != null) {
			((ViewGroup) mPage.getParent()).removeView(mPage);
		}
		return mPage;
	}

	@Override
	public void onDestroy() {
		// Dropping the view makes any later onCreateView build a fresh page.
		mPage = null;
		super.onDestroy();
	}

	/** @return true when the page consumed the key. */
	public boolean onKeyDown(int keyCode) {
		// By default the key is not consumed, so the host handles it.
		return false;
	}

	/** Called when the drawer has opened. */
	public void onOpenMenu() {
	}

	/** Tints a title bar with the app colour, as ActivityBase does for activities. */
	void changeSubTitleColor(View view) {
		if (view != null && getActivity() != null) {
			view.setBackgroundColor(getResources().getColor(R.color.fushi_bg_red));
		}
	}

	/**
	 * Puts a page's view above the bottom bar (R.layout.fragment_page); the bar's home, shake and
	 * city tabs report their ids to mListenerBottom.
	 */
	View wrapPage(LayoutInflater inflater, View content) {
		// The bottom bar's three tabs share one handler that forwards the tapped view's id.
		View page = inflater.inflate(R.layout.fragment_page, null);
		((ViewGroup) page.findViewById(R.id.page_content)).addView(content,
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
		View.OnClickListener tabs = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A page recreated without listeners ignores the taps.
				if (mListenerBottom != null) {
					mListenerBottom.click(v.getId());
				}
			}
		};
		page.findViewById(R.id.navi_home2).setOnClickListener(tabs);
		page.findViewById(R.id.navi_yaodb2).setOnClickListener(tabs);
		page.findViewById(R.id.navi_city2).setOnClickListener(tabs);
		return page;
	}

	/**
	 * A page with a title bar (drawer button for mListener and the column's title, or fallback
	 * when it has none) over an empty body R.id.page_body.
	 */
	View titledPage(LayoutInflater inflater, String fallback) {
		View page = inflater.inflate(R.layout.page_titled, null);
		// An empty or missing column title falls back to the given text.
		String title = columnBean != null ? columnBean.getTitle() : null;
		((TextView) page.findViewById(R.id.up_title)).setText(TextUtils.isEmpty(title) ? fallback : title);
		changeSubTitleColor(page.findViewById(R.id.up_line));
		page.findViewById(R.id.drawer_change_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.click();
				}
			}
		});
		return page;
	}

	/** Puts the text text (R.layout.page_text) in the body of a titledPage. */
	void addText(LayoutInflater inflater, View titled, int text) {
		// With attach true the call returns page_body, and page_text is found inside it.
		View body = inflater.inflate(R.layout.page_text, (ViewGroup) titled.findViewById(R.id.page_body), true);
		((TextView) body.findViewById(R.id.page_text)).setText(text);
	}
}
