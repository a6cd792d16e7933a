/*
 * Keeps the titles in the inherited mList together with one selected index. setList replaces the
 * list and notifies observers. bindRow sets a row's text and calls bind, which picks the focus or
 * unfocus background and colour by comparing the position with mSelected.
 */
package com.base.widget;

import java.util.ArrayList;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

/**
 * Text rows for a HorizontalListView: each row is inflated from itemLayout, its text goes into
 * textViewId; the selected row gets the focus background and text colour, the others the unfocus ones.
 */
public class HorizontalListViewAdapter extends RowAdapter<String> {
	private final int mTextViewId;
	private final int mFocusDrawable;
	private final int mUnfocusDrawable;
	private final int mFocusColor;
	private final int mUnfocusColor;
	private int mSelected = 0;

	public HorizontalListViewAdapter(Context context, int itemLayout, int textViewId,
			int focusDrawable, int unfocusDrawable, int focusColor, int unfocusColor) {
		super(context, itemLayout, new ArrayList<String>());
		mTextViewId = textViewId;
		mFocusDrawable = focusDrawable;
		mUnfocusDrawable = unfocusDrawable;
		mFocusColor = focusColor;
		mUnfocusColor = unfocusColor;
	}

	/** A copy of the titles is kept; null empties the strip. */
	public void setList(ArrayList<String> list) {
		mList = list == null ? new ArrayList<String>() : new ArrayList<String>(list);
		// A selection past the end of the new list falls back to the first row; for example,
		// selected 4 with 3 titles becomes 0.
		if (mSelected >= mList.size()) {
			mSelected = 0;
		}
		notifyDataSetChanged();
	}

	/** Marks the row at position as selected; view is the tapped row (may be null). */
	public void setSelected(View view, int position) {
		// Only the given view is restyled; the previously selected row keeps its focus style until
		// the rows are bound again, for example after setList.
		mSelected = position;
		if (view != null) {
			bind(view, position);
		}
	}

	@Override
	public Object getItem(int position) {
		// Positions out of range return null instead of throwing.
		return position >= 0 && position < mList.size() ? mList.get(position) : null;
	}

	@Override
	protected void bindRow(View row, int position, String item) {
		TextView text = (TextView) row.findViewById(mTextViewId);
		if (text != null) {
			text.setText(item);
		}
		bind(row, position);
	}

	private void bind(View row, int position) {
		boolean focus = position == mSelected;
		row.setBackgroundResource(focus ? mFocusDrawable : mUnfocusDrawable);
		TextView text = (TextView) row.findViewById(mTextViewId);
		if (text != null) {
			text.setTextColor(focus ? mFocusColor : mUnfocusColor);
		}
	}
}
