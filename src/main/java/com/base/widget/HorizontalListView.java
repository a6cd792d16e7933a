/*
 * setAdapter moves the DataSetObserver to the new adapter and rebuilds. rebuild walks the adapter
 * and passes each existing child as the view to reuse, replacing it only when the adapter returns
 * a different view. It then reattaches a click listener bound to the row's index and drops surplus
 * children. The strip is a LinearLayout that wraps its content, so the view scrolls once the rows
 * are wider than it.
 */
package com.base.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A horizontally scrolling strip of adapter rows (tabs). All rows are made at once, rebuilt
 * whenever the adapter's data changes; a row tap goes to the OnItemClickListener (parent null).
 */
public class HorizontalListView extends HorizontalScrollView {
	private final LinearLayout mStrip;
	private ListAdapter mAdapter = null;
	private AdapterView.OnItemClickListener mOnItemClickListener = null;

	/**
	 * Both a change and an invalidation rebuild the whole strip.
	 */
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			rebuild();
		}

		@Override
		public void onInvalidated() {
			rebuild();
		}
	};

	public HorizontalListView(Context context) {
		this(context, null);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		mStrip = new LinearLayout(context);
		mStrip.setOrientation(LinearLayout.HORIZONTAL);
		addView(mStrip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			// The old adapter is unregistered first, so its later changes no longer rebuild this
			// view.
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		rebuild();
	}

	public ListAdapter getAdapter() {
		return mAdapter;
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	/** Scrolls the row at position into view. */
	public void setSelection(int position) {
		if (position >= 0 && position < mStrip.getChildCount()) {
			final View row = mStrip.getChildAt(position);
			// Posted so that the row's left edge and width come from a finished layout.
			post(new Runnable() {
				public void run() {
					// Centres the row: left 400, row width 100 and view width 300 scroll to 400 -
					// 100 = 300. max(0) keeps the first rows from giving a negative offset.
					smoothScrollTo(Math.max(0, row.getLeft() - (getWidth() - row.getWidth()) / 2), 0);
				}
			});
		}
	}

	private void rebuild() {
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		for (int i = 0; i < count; i++) {
			View old = i < mStrip.getChildCount() ? mStrip.getChildAt(i) : null;
			View row = mAdapter.getView(i, old, mStrip);
			if (row != old) {
				if (old != null) {
					mStrip.removeViewAt(i);
				}
				mStrip.addView(row, i);
			}
			final int position = i;
			// Listeners are reset on every rebuild so each row reports its current index, which
			// serves as both position and id.
			row.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (mOnItemClickListener != null) {
						mOnItemClickListener.onItemClick(null, v, position, position);
					}
				}
			});
		}
		// Example: with 5 children and a count of 3, the children at index 3 and 4 are removed.
		while (mStrip.getChildCount() > count) {
			mStrip.removeViewAt(count);
		}
	}
}
