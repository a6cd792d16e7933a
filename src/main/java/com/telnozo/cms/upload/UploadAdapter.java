/*
 * Binds UploadBean items to rows with a title, content, an image and a checkbox area for
 * multi-select. Selection lives in two maps. The static isSelected holds true or false per
 * position, and each row restores its box from it. The instance map state holds only the ticked
 * positions. The static isShow flag shows or hides the checkbox area on every row. Because both
 * are static, building a new adapter resets isSelected, and all adapters share isShow. Changes
 * made from outside show up only when rows are bound again.
 */
package com.telnozo.cms.upload;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.base.util.BitmapHelp;
import com.telnozo.quanzhou.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.core.BitmapSize;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;

public class UploadAdapter extends BaseAdapter {
    private static final String TAG = "UploadAdapter";
    LayoutInflater mInflater = null;
    Activity mActivity;
    ArrayList<UploadBean> mMediaList;
    /**
     * Holds only ticked positions mapped to true; unticking removes the entry, so its size is the
     * ticked count.
     */
    public HashMap<Integer, Boolean> state = new HashMap<Integer, Boolean>();
    BitmapDisplayConfig mDisplayConfig = new BitmapDisplayConfig();
    
    public  UploadAdapter(Activity activity , ArrayList<UploadBean> list){
        Log.i(TAG, "init");
        mActivity = activity;
        mMediaList = list;
        mInflater = LayoutInflater.from(activity);
        // Images are decoded no larger than the list image dimensions, and home_default is shown
        // while loading and on failure.
        mDisplayConfig.setBitmapMaxSize(new BitmapSize(mActivity.getResources()
                .getDimensionPixelSize(R.dimen.brarefen_news_list_imgwidth), mActivity.getResources()
                .getDimensionPixelSize(R.dimen.brarefen_news_list_imgheight)));
        mDisplayConfig.setLoadingDrawable(mActivity.getResources().getDrawable(
                R.drawable.home_default));
        mDisplayConfig.setLoadFailedDrawable(mActivity.getResources().getDrawable(
                R.drawable.home_default));
        // Replaces the shared map, so any selection left by an earlier adapter is dropped.
        isSelected = new HashMap<Integer, Boolean>();
        // 初始化数据
        initDate();
    }
    /**
     * Keys are list positions, not item ids, and setIsSelected can swap the whole map.
     */
    private static HashMap<Integer,Boolean> isSelected;  
    public static HashMap<Integer,Boolean> getIsSelected() {  
        return isSelected;  
    }  
 
    public static void setIsSelected(HashMap<Integer,Boolean> isSelected) {  
        UploadAdapter.isSelected = isSelected;  
    }  
  
    private static boolean isShow=false;
    
    /**
     * The new value reaches rows only as getView binds them again.
     */
    public static void isShow(boolean isShows){
        UploadAdapter.isShow = isShows;
    }
    
    /**
     * Marks every position of the first list unticked. setMediaList does not repeat this, so new
     * positions start absent, which getView reads as unticked.
     */
    private void initDate(){  
        for(int i=0;i<mMediaList.size();i++) {  
            getIsSelected().put(i,false);  
        }  
    }  
    
    
    public void setMediaList(ArrayList<UploadBean> list){
        mMediaList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mMediaList == null ? 0 : mMediaList.size();
    }

    @Override
    public UploadBean getItem(int position) {
        // An out-of-range position gives null, and getView then leaves that row's views unchanged.
        return (mMediaList != null && mMediaList.size() > position) ? mMediaList.get(position) : null ;
    }

    @Override    
    public long getItemId(int position) {
        return position;
    }

    @Override
        public View getView( final int position, View convertView, ViewGroup parent) {
            ItemHolder cHolder;
            // A row is inflated only when no recycled view is given. Its holder is filled by
            // xUtils injection and kept in the tag for reuse.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.fushi_myuploads_item, null);
                cHolder = new ItemHolder();
                
                ViewUtils.inject(cHolder,convertView);
                        convertView.setTag(cHolder);
            } else {
                cHolder = (ItemHolder)convertView.getTag();
            }
            
            UploadBean uploadbean = getItem(position);
            if(uploadbean != null){
                    cHolder.title.setText(uploadbean.title);
                    cHolder.desc.setText(uploadbean.content);
                    BitmapHelp.getBitmapUtils(mActivity.getApplicationContext()).display(cHolder.image, uploadbean.pic, mDisplayConfig);
                    if (isShow) {
                        cHolder.ly_check.setVisibility(View.VISIBLE);
                    }else {
                        cHolder.ly_check.setVisibility(View.GONE);
                    }
                  //监听checkBox并根据原来的状态来设置新的状态  
                    cHolder.cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {  
                          
                        // The listener is set before setChecked below, so on a recycled row the
                        // restore writes to this position rather than to the row's earlier one.
                        @Override  
                        public void onCheckedChanged(CompoundButton buttonView,final boolean isChecked) {      
                            if(isChecked){  
                                state.put(position,isChecked);  
                            }else{  
                                state.remove(position);    
                            }  
                            // Both maps change on every toggle. For example, ticking and then
                            // unticking position 3 leaves state without 3 and isSelected with 3
                            // mapped to false.
                            getIsSelected().put(position, isChecked);
                        }  
                    });    
                    // The box is restored from isSelected, which taps and select-all both write, so
                    // a redraw keeps a ticked box ticked; a position it lacks is unticked.
                    cHolder.cb.setChecked(Boolean.TRUE.equals(getIsSelected().get(position))); 
                    
                    }
            return convertView;
        }

        /**
         * Holds one row's views, looked up by ViewUtils.inject from the ViewInject ids.
         */
        class ItemHolder{
            @ViewInject(R.id.image)  private ImageView image;
            @ViewInject(R.id.title)  private TextView title;
            @ViewInject(R.id.desc)  private TextView desc;
            @ViewInject(R.id.ck_select)  private CheckBox cb;
            @ViewInject(R.id.ly_check)  private LinearLayout ly_check;
        }
}
