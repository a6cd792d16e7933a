/*
 * Backs a list of chat-room users, where each row shows a circular avatar and the user's name.
 * Callers replace the list with setData or append to it with addDataList and addDataItem. All
 * three go through checkTooMore, which caps the list at 1000 entries by dropping the oldest and
 * then refreshes the view. getView reuses rows through an ItemHolder whose views xUtils injects
 * from the annotated ids. Each avatar is loaded with one display config that the constructor
 * builds.
 */
package com.telnozo.view.chatroom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.base.widget.ImageViewCheckRecycle;
import com.telnozo.chatroom.UserBean;
import com.telnozo.quanzhou.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.core.BitmapSize;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

//用户列表
public class PersonAdapter extends BaseAdapter {
	private Context mConext = null;
	private List<UserBean> mData = null;
	private BitmapDisplayConfig mBitmapDisplayConfig = null;
	public PersonAdapter(Context context) {
		mConext = context;
		mBitmapDisplayConfig = new BitmapDisplayConfig();
		// Converts 30 dp to whole pixels, rounding to nearest: at density 2.0 this gives
		// (int)(60.5) = 60, so avatar bitmaps are limited to 60×60.
		int size = (int) (30.0f * mConext.getResources().getDisplayMetrics().density+0.5f);
		mBitmapDisplayConfig.setBitmapMaxSize(new BitmapSize(size, size));
		mBitmapDisplayConfig.setLoadFailedDrawable(mConext.getResources().getDrawable(R.drawable.un_login));
		mBitmapDisplayConfig.setLoadingDrawable(mConext.getResources().getDrawable(R.drawable.un_login));
	}
	
	/**
	 * Keeps the caller's list itself, so later adds and trimming change that same list.
	 */
	public void setData(List<UserBean> data){
		mData = data;
		checkTooMore();
		// checkTooMore only refreshes when the list is non-null, so this covers a null list and
		// the view is refreshed either way.
		if(null == mData){
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Null or empty input changes nothing and triggers no refresh.
	 */
	public void addDataList(ArrayList<UserBean> data) {
		if (data != null && data.size() > 0) {
			if(null == mData){
				mData = new ArrayList<UserBean>();
			}
			mData.addAll(data);
			checkTooMore();
		}
	}
	
	public void addDataItem(UserBean data){
		if (data != null ) {
			if(null == mData){
				mData = new ArrayList<UserBean>();
			}
			mData.add(data);
			checkTooMore();
		}
	}
	
	private void checkTooMore(){
		if(mData != null){
			// Removes from the head, so at 1003 entries the three earliest go and the newest 1000
			// stay.
			while (mData.size() > 1000){
				mData.remove(0);
			}
			notifyDataSetChanged();
		}
	}
	
	public List<UserBean> getData(){
		return mData;
	}
	
	public void clearData(){
		if(mData != null){
			mData.clear();
			notifyDataSetChanged();
		}
	}
	
	private class ItemHolder {
		@ViewInject(R.id.left_headimg)
		ImageViewCheckRecycle leftHeadimg = null;
		@ViewInject(R.id.left_name)
		TextView leftName = null;
		@ViewInject(R.id.left_text)
		TextView leftText = null;
	};
	
	@Override
	public int getCount() {
		return (null == mData) ? 0 : mData.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemHolder itemHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mConext).inflate(R.layout.chatroom_person_item, null);
			itemHolder = new ItemHolder();
			
			ViewUtils.inject(itemHolder, convertView);
			// Set only when a row is inflated; reused rows keep the round shape and the un_login
			// placeholder.
			itemHolder.leftHeadimg.mCircle = true;
			itemHolder.leftHeadimg.srcDrawbleResId = R.drawable.un_login;
			
			convertView.setTag(itemHolder);
		} else {
			itemHolder = (ItemHolder) convertView.getTag();
		}
		
		if (mData != null && position >= 0 && position < mData.size()) {
			UserBean item = mData.get(position);
			if (null != item) {
				// A null name is written as empty text so a reused row does not keep the previous
				// user's name.
				itemHolder.leftName.setText(null == item.name ? "" : item.name);			
				itemHolder.leftHeadimg.setImageUrlAndDisplayConfig(item.headimg, mBitmapDisplayConfig);
			}
		}
		
		return convertView;
	}

}
