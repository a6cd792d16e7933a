package com.telnozo.weilive;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telnozo.cms.media.MediaSectionType;
import com.telnozo.quanzhou.R;

import java.util.List;

/**
 * The section choices of the publish form, one cell each; a tap checks that cell. Checking the
 * custom entry (type 1) or leaving it is reported to the listener so the form can show or hide
 * its text field.
 */
public class MediaSectionAdapter extends BaseAdapter {

	public interface IOnSectionChooseListener {
		void unPressCustonSection();

		void pressCustomSection();
	}

	private final LayoutInflater mInflater;
	private List<MediaSectionType> mData;
	private final IOnSectionChooseListener mListener;
	/** -1 while nothing is checked */
	private int mCheckPosition = -1;

	public MediaSectionAdapter(Context context, List<MediaSectionType> data, IOnSectionChooseListener listener) {
		mInflater = LayoutInflater.from(context);
		mData = data;
		mListener = listener;
	}

	/** Keeps the given list; the check is dropped when it no longer points into it. */
	public void setData(List<MediaSectionType> data) {
		mData = data;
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
		return mData.get(mCheckPosition);
	}

	public void setCheckPosition(int position) {
		mCheckPosition = position;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mData == null ? 0 : mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_media_section, parent, false);
		}
		TextView name = (TextView) convertView.findViewById(R.id.tv_section_name);
		MediaSectionType section = mData.get(position);
		name.setText(section.name);
		name.setSelected(position == mCheckPosition);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setCheckPosition(position);
				if (mListener != null) {
					if (mData.get(position).type == MediaSectionType.TYPE_CUSTOM) {
						mListener.pressCustomSection();
					} else {
						mListener.unPressCustonSection();
					}
				}
			}
		});
		return convertView;
	}
}
