package com.telnozo.weilive;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.telnozo.cms.media.WeLive;
import com.telnozo.cms.media.WeLiveBean;
import com.telnozo.quanzhou.R;
import com.telnozo.sdk.util.Options;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Each row is one WeLive section: a title, an icon, a "more" button and a horizontal strip of its
 * WeLiveBean items.
 */
public class WeLiveListAdapter extends BaseAdapter {
	public LayoutInflater inflater;
	private List<WeLive> mediaLives = new ArrayList<WeLive>();
	public Context mContext;
	private LayoutParams params3;
	private LayoutParams params4;
	private LayoutParams params5;
	private int screenWidth;
	private int screenHeight;
	private int hotHeight;
	
	OnClickListener vedioClickListener;
	OnClickListener moreOnclickListener;

	public WeLiveListAdapter(Context context,List<WeLive> mediaLives , OnClickListener vedioClickListener , OnClickListener moreOnclickListener){
		this.mContext = context;
		this.mediaLives = mediaLives;
		inflater = LayoutInflater.from(mContext);
		this.vedioClickListener = vedioClickListener;
		this.moreOnclickListener = moreOnclickListener;

		// 获取屏幕分辨率
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);

		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;

		hotHeight = mContext.getResources().getDimensionPixelSize(R.dimen.d_face_hot_height);

		// Child width splits the screen minus two hot margins and two normal margins into thirds.
		// With a 1080 px screen, 20 px hot and 10 px normal margins: (1080 - 40 - 20) / 3 = 340
		// px. Weight 1 lets the strip stretch them.
		params3 = new LinearLayout.LayoutParams((screenWidth - mContext.getResources().getDimensionPixelSize(R.dimen.d_face_hot_margin)*2 - mContext.getResources().getDimensionPixelSize(R.dimen.d_face_nomal_margin)*2) / 3,
				hotHeight);
		params3.leftMargin = mContext.getResources().getDimensionPixelSize(R.dimen.d_face_nomal_margin);
		params3.weight = 1;
		// Same size as params3 but without the left margin. It is used only for the first child in
		// a strip.
		params5 = new LinearLayout.LayoutParams((screenWidth - mContext.getResources().getDimensionPixelSize(R.dimen.d_face_hot_margin)*2 - mContext.getResources().getDimensionPixelSize(R.dimen.d_face_nomal_margin)*2) / 3,
				hotHeight);
		params5.weight = 1;
		
		params4 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params4.topMargin = mContext.getResources().getDimensionPixelSize(R.dimen.d_face_hot_margin);

	}

	/**
	 * Keeps the given list itself, not a copy. Null is accepted and shows no rows.
	 */
	public void setData(List<WeLive> medias){
		this.mediaLives = medias;
		this.notifyDataSetChanged();
	}
	
	
	public int getCount() {
		return mediaLives == null ? 0 : mediaLives.size();
	}

    public Object getItem(int i) {
        return null;
    }

    public long getItemId(int i) {
        return 0;
    }

    /**
     * convertView is ignored and a fresh row is inflated every time. addLiveBeans therefore always
     * fills an empty strip, and children never pile up from a recycled row. Each section's
     * mediaLiveBeans must be non-null.
     */
    public View getView(int i, View convertView , ViewGroup parent) {
    	WeLive bambuserItem = mediaLives.get(i);
    	convertView = inflater.inflate(R.layout.item_face_other, null);
        ViewHolder holder = new ViewHolder();
        holder.size = bambuserItem.mediaLiveBeans.size();
        holder.flag = i;
        holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
        holder.iv_section_logo = (ImageView) convertView.findViewById(R.id.iv_section_logo);
        holder.ll_hsv_list = (LinearLayout) convertView.findViewById(R.id.ll_hsv_list);
        holder.middle_more = (TextView) convertView.findViewById(R.id.middle_more);
        
        holder.tv_title.setText(bambuserItem.title);
        // The "more" listener reads the WeLive back from this tag.
        holder.middle_more.setTag(bambuserItem);
        holder.middle_more.setOnClickListener(moreOnclickListener);
        ImageLoader.getInstance().displayImage(bambuserItem.icon, holder.iv_section_logo, Options.getHeadOptions());
        // 添加子视图
        addLiveBeans(bambuserItem, holder.ll_hsv_list);

        convertView.setTag(holder);
        return convertView;
    }

	private void addLiveBeans(final WeLive bambuserItem,
			LinearLayout ll_hsv_list) {
		WeLiveBean bInfo = null;
		for (int j = 0; j < bambuserItem.mediaLiveBeans.size(); j++) {
			bInfo = bambuserItem.mediaLiveBeans.get(j);
			View v = inflater.inflate(R.layout.item_face_other_child, null);
			ImageView iv_icon = (ImageView) v.findViewById(R.id.iv_icon);
			TextView tv_text = (TextView) v.findViewById(R.id.tv_text);
			ImageView iv_live = (ImageView) v.findViewById(R.id.iv_live);
			ImageView avatar = (ImageView) v.findViewById(R.id.avatar);
			TextView tv_time = (TextView) v.findViewById(R.id.tv_time);
			
			tv_text.setText(bInfo.title);
			// Type 2 gets the trailer tag, type 0 the live tag, and any other type no tag.
			if (bInfo.type == WeLiveBean.TYPE_NOTICE) {
				iv_live.setBackgroundResource(R.drawable.icon_tag_trailer);
			} else if (bInfo.type == WeLiveBean.TYPE_LIVE) {
				iv_live.setBackgroundResource(R.drawable.icon_tag_live);
			} else {
				iv_live.setBackgroundResource(R.drawable.transparent);
			}
			ImageLoader.getInstance().displayImage(bInfo.pics, iv_icon, Options.getHeadOptions());
			ImageLoader.getInstance().displayImage(bInfo.user_face, avatar, Options.getHeadOptions());
			long t;
			// A start time of zero or below falls back to the creation time. Either one is
			// formatted as epoch milliseconds in the device time zone.
			if(bInfo.starttime <= 0) {
				t = bInfo.createtime;
			}else {
				t = bInfo.starttime;
			}
			tv_time.setText(new SimpleDateFormat("MM-dd HH:mm").format(t));
			// The click listener reads the WeLiveBean back from this tag.
			v.setTag(bInfo);
			v.setOnClickListener(vedioClickListener);
			if(j==0){
				ll_hsv_list.addView(v, params5);
			}else{
				ll_hsv_list.addView(v, params3);
			}
		}
		
	}


	static class ViewHolder {
		int size;
		int flag;
		ImageView iv_section_logo;
		TextView tv_title;
		TextView middle_more;
		LinearLayout ll_hsv_list;
	}

}
