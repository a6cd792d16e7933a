/*
 * Adapts a list to a ListView: each row is inflated once from one layout, reused as the ListView
 * recycles it, and filled by the subclass in bindRow.
 */
package com.base.widget;

import java.util.List;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * A BaseAdapter over a list whose rows are inflated from one layout and reused; bindRow fills a
 * row with its item. A null list has no rows.
 */
public abstract class RowAdapter<T> extends BaseAdapter {
	private final LayoutInflater mInflater;
	private final int mRowLayout;
	protected List<T> mList;

	protected RowAdapter(Context context, int rowLayout, List<T> list) {
		mInflater = LayoutInflater.from(context);
		mRowLayout = rowLayout;
		mList = list;
	}

	/** Shows item, the one at position, in row. */
	protected abstract void bindRow(View row, int position, T item);

	@Override
	public int getCount() {
		// With a null list the count is 0, so the ListView never asks getView for a row.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row keeps whatever its last item put there, so bindRow must set every part of
		// the row it uses.
		if (convertView == null) {
			convertView = mInflater.inflate(mRowLayout, parent, false);
		}
		bindRow(convertView, position, mList.get(position));
		return convertView;
	}
}
