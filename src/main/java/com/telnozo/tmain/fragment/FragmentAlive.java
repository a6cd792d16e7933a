/*
 * Builds a news column as a title bar over a tab row and a ViewPager of news pages. The page is
 * built empty and then filled when ColumnTask delivers the column tree. done() picks the children
 * of getParentColumnId, hands them to the adapter and rebuilds the tabs. Tabs and pager stay in
 * step both ways: a tab tap sets the page, and a page change marks the tab. mAdapter being null
 * marks a destroyed fragment, and late results are then dropped.
 */
package com.telnozo.tmain.fragment;

import java.util.ArrayList;
import java.util.concurrent.Executors;

import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brarefen.news.adapter.NewsFragmentPagerAdapter;
import com.telnozo.cms.column.ColumnAsyncTaskDoneListener;
import com.telnozo.cms.column.ColumnBean;
import com.telnozo.cms.column.ColumnManager;
import com.telnozo.cms.column.ColumnTask;
import com.telnozo.quanzhou.R;
import com.telnozo.tmain.BottomClickListener;
import com.telnozo.tmain.SlidingMenuClickListener;

/**
 * A news column (menu enums 300, 400, 500, 810): the column's sub-columns as tabs over a pager of
 * NewsFragments (NewsFragmentPagerAdapter), or the column itself as the one page when it has none.
 * The tabs come from the column tree (ColumnTask); a tab tap turns the pager, a page turn marks its
 * tab.
 */
public class FragmentAlive extends FragmentBase {

	private ViewPager mViewPager = null;
	private LinearLayout mTabs = null;
	private NewsFragmentPagerAdapter mAdapter = null;
	/**
	 * Starts empty so the adapter has a list before loading finishes; done() replaces it with a
	 * new list.
	 */
	private ArrayList<ColumnBean> mSubColumns = new ArrayList<ColumnBean>();

	/** For the system, which makes the fragment again without arguments when it restores ActivityMain. */
	public FragmentAlive() {
		this(null, null, null);
	}

	public FragmentAlive(SlidingMenuClickListener listener, BottomClickListener listenerBtm, ColumnBean columnBean) {
		super(listener, listenerBtm, columnBean);
	}

	/** The column whose children are the tabs. */
	int getParentColumnId() {
		// Without a column the parent id is 0.
		return columnBean != null ? columnBean.getId() : 0;
	}

	/** The page's title when the column has none. */
	String getDefaultTitle() {
		return getString(R.string.app_name);
	}

	@Override
	View createPage(LayoutInflater inflater) {
		View titled = titledPage(inflater, getDefaultTitle());
		// With attach true the call returns page_body itself, and the tab row and pager are found
		// inside it.
		View body = inflater.inflate(R.layout.news_pager, (ViewGroup) titled.findViewById(R.id.page_body), true);
		mTabs = (LinearLayout) body.findViewById(R.id.pager_tabs);
		mViewPager = (ViewPager) body.findViewById(R.id.pager);
		mAdapter = new NewsFragmentPagerAdapter(getChildFragmentManager(), mViewPager, mSubColumns);
		mViewPager.setAdapter(mAdapter);
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				markTab(position);
			}
		});
		View page = wrapPage(inflater, titled);
		// FragmentBase builds the page once per instance, so the columns are fetched once per
		// instance.
		loadColumns();
		return page;
	}

	private void loadColumns() {
		new ColumnTask(new ColumnAsyncTaskDoneListener() {
			@Override
			public void done(ArrayList<ColumnBean> list) {
				// Results that arrive after onDestroy, or a failed load, leave the page as it is.
				if (mAdapter == null || list == null) {
					return;
				}
				// This picks the entries of the tree whose parent is this column.
				mSubColumns = ColumnManager.parseList(list, getParentColumnId());
				// a column without sub-columns is itself the one page of the pager
				for (int i = 0; mSubColumns.isEmpty() && i < list.size(); i++) {
					if (list.get(i) != null && list.get(i).getId() == getParentColumnId())
						mSubColumns.add(list.get(i));
				}
				mAdapter.setColumnList(mSubColumns);
				showTabs();
			}
		}).executeOnExecutor(Executors.newCachedThreadPool(), true);
	}

	private void showTabs() {
		// The tabs are rebuilt from scratch on each load, one per sub-column, in list order.
		mTabs.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(mTabs.getContext());
		for (int i = 0; i < mSubColumns.size(); i++) {
			TextView tab = (TextView) inflater.inflate(R.layout.news_pager_tab, mTabs, false);
			tab.setText(mSubColumns.get(i).getTitle());
			final int index = i;
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mViewPager.setCurrentItem(index);
					// The tab is also marked here directly, in addition to the page-change
					// listener.
					markTab(index);
				}
			});
			mTabs.addView(tab);
		}
		// After a rebuild the highlight follows whatever page the pager already shows.
		markTab(mViewPager.getCurrentItem());
	}

	private void markTab(int position) {
		for (int i = 0; i < mTabs.getChildCount(); i++) {
			mTabs.getChildAt(i).setSelected(i == position);
		}
	}

	@Override
	public void onDestroy() {
		// Cleared so that a pending ColumnTask result is ignored.
		mAdapter = null;
		super.onDestroy();
	}
}
