package com.brarefen.news.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.brarefen.news.fragment.NewsFragment;
import com.telnozo.cms.column.ColumnBean;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Caches fragments by column type and id, so the same column reuses its fragment while it stays
 * cached.
 */
public class NewsFragmentPagerAdapter extends FragmentStatePagerAdapter {
	private HashMap<String, NewsFragment> mFragments = new HashMap<String, NewsFragment>();
	private ArrayList<ColumnBean> mColumnList = new ArrayList<ColumnBean>();
	private ViewPager mViewPager = null;

	public NewsFragmentPagerAdapter(FragmentManager fm, ViewPager viewpager, ArrayList<ColumnBean> list) {
		super(fm);
		mViewPager = viewpager;
		// Keeps a copy, so changes to the caller's list do not reach the pager until setColumnList
		// is called.
		if (list != null)
			mColumnList = (ArrayList<ColumnBean>) list.clone();

	}

	public void setColumnList(ArrayList<ColumnBean> list) {
		if (list == null)
			mColumnList = null;
		else
			mColumnList = (ArrayList<ColumnBean>) list.clone();
		notifyDataSetChanged();
	}

	// 获取fragment缓存的键
	public String getKeyAtPosition(int position) {
		// Every out-of-range position maps to the same "_" key.
		if (position >= 0 && position < getCount()) {
			return "_" + mColumnList.get(position).getType() + "_" + mColumnList.get(position).getId();
		}
		return "_";
	}

	@Override
	public int getCount() {
		return (mColumnList != null) ? mColumnList.size() : 0;
	}

	@Override
	public Fragment getItem(int position) {
		String key = getKeyAtPosition(position);
		Fragment fg;
		// A fragment stays cached for its column from here until destroyItem drops it.
		if (mFragments.containsKey(key)) {
			fg = mFragments.get(key);
		} else {
			Bundle bundle = new Bundle();
			bundle.putString("title", mColumnList.get(position).getTitle());
			bundle.putInt("columnId", mColumnList.get(position).getId());
			bundle.putInt("type", mColumnList.get(position).getType());
			bundle.putInt("index", position);
			NewsFragment newfragment = new NewsFragment();
			newfragment.setArguments(bundle);
			newfragment.setViewPager(mViewPager);
			mFragments.put(key, newfragment);
			fg = newfragment;
		}
		return fg;
	}

	/** After setColumnList every page is built again for the column now at its position. */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		return super.instantiateItem(container, position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Drop the cache entry before the fragment is destroyed, so the next getItem builds a new
		// fragment. Found by the fragment, since the list may have changed since it was made.
		mFragments.values().remove(object);
		super.destroyItem(container, position, object);

	}

}
