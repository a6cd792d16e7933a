/*
 * Lists section types through RowAdapter and remembers one checked position. bindRow marks the
 * checked cell as selected and gives each row a click that moves the check and redraws the rows.
 * The click then tells the listener whether the new choice is the custom type.
 */
package com.telnozo.weilive;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.base.widget.RowAdapter;
import com.telnozo.cms.media.MediaSectionType;
import com.telnozo.quanzhou.R;

import java.util.List;

/**
 * The section choices of the publish form, one cell each; a tap checks that cell. Checking the
 * custom entry (type 1) or leaving it is reported to the listener so the form can show or hide
 * its text field.
 */
public class MediaSectionAdapter extends RowAdapter<MediaSectionType> {

	public interface IOnSectionChooseListener {
		void unPressCustonSection();

		void pressCustomSection();
	}

	private final IOnSectionChooseListener mListener;
	/** -1 while nothing is checked */
	private int mCheckPosition = -1;

	public MediaSectionAdapter(Context context, List<MediaSectionType> data, IOnSectionChooseListener listener) {
		super(context, R.layout.item_media_section, data);
		mListener = listener;
	}

	/** Keeps the given list; the check is dropped when it no longer points into it. */
	public void setData(List<MediaSectionType> data) {
		mList = data;
		// A shorter list clears an out-of-range check; for example, check 5 with 3 items becomes
		// -1. A longer list keeps the index even if it now points at another item.
		if (mCheckPosition >= getCount()) {
			mCheckPosition = -1;
		}
		notifyDataSetChanged();
	}

	/** The checked section, or null. */
	public MediaSectionType getCheckedSection() {
		if (mCheckPosition < 0 || mCheckPosition >= getCount()) {
			return null;
		}
		return mList.get(mCheckPosition);
	}

	/**
	 * The position is not range-checked; an out-of-range value leaves every cell unselected and
	 * makes getCheckedSection return null.
	 */
	public void setCheckPosition(int position) {
		mCheckPosition = position;
		notifyDataSetChanged();
	}

	@Override
	protected void bindRow(View row, final int position, MediaSectionType section) {
		TextView name = (TextView) row.findViewById(R.id.tv_section_name);
		name.setText(section.name);
		name.setSelected(position == mCheckPosition);
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setCheckPosition(position);
				if (mListener != null) {
					if (mList.get(position).type == MediaSectionType.TYPE_CUSTOM) {
						mListener.pressCustomSection();
					} else {
						mListener.unPressCustonSection();
					}
				}
			}
		});
	}
}
