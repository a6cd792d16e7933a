/*
 * Supplies list rows for a list of media items. Each row shows a title, a description split across
 * two text views at the width left beside the thumbnail, a formatted comment count, and a small
 * image loaded asynchronously. The constructor works out that text width and the shared image
 * display config once, and getView uses both. Rows are reused through a holder kept in the view's
 * tag, with its views injected by annotation. setMediaList swaps the backing list and refreshes
 * the list.
 */
package com.brarefen.news.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.base.util.BitmapHelp;
import com.base.util.CustomBitmapLoadCallBack;
import com.telnozo.cms.media.MediaBean;
import com.telnozo.quanzhou.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.core.BitmapSize;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class NewsAdapter extends BaseAdapter {

	private static final String TAG = "NewsAdapter";
	Activity mActivity = null;
	ArrayList<MediaBean> mMediaList = null;
	LayoutInflater mInflater = null;
	BitmapDisplayConfig mDisplayConfig = new BitmapDisplayConfig();

	public NewsAdapter(Activity act, ArrayList<MediaBean> MediaList) {
		Log.i(TAG, "init");
		mActivity = act;
		mMediaList = MediaList;
		mInflater = LayoutInflater.from(act);
		// Width for the first description line is the screen width minus 22dp of padding minus the
		// thumbnail width, e.g. 1080px at density 3 with a 300px image gives 1080 - 66 - 300 =
		// 714px.
		mTextViewWidth = mActivity.getResources().getDisplayMetrics().widthPixels - 22
				* mActivity.getResources().getDisplayMetrics().density
				- mActivity.getResources().getDimensionPixelSize(R.dimen.brarefen_news_list_imgwidth);
		// Bitmaps are capped at the thumbnail dimensions, and the same default drawable shows
		// while loading and after a failed load.
		mDisplayConfig.setBitmapMaxSize(new BitmapSize(mActivity.getResources()
				.getDimensionPixelSize(R.dimen.brarefen_news_list_imgwidth), mActivity.getResources()
				.getDimensionPixelSize(R.dimen.brarefen_news_list_imgheight)));
		mDisplayConfig.setLoadingDrawable(mActivity.getResources().getDrawable(R.drawable.home_default));
		mDisplayConfig.setLoadFailedDrawable(mActivity.getResources().getDrawable(R.drawable.home_default));
	}

	public void setMediaList(ArrayList<MediaBean> mediaList) {
		mMediaList = mediaList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return (mMediaList != null) ? mMediaList.size() : 0;
	}

	@Override
	public MediaBean getItem(int position) {
		// Gives null when no list is set or the position is past the end; getView then returns the
		// row without setting any of its views.
		return (mMediaList != null && mMediaList.size() > position) ? mMediaList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Stays 0 only until the constructor assigns it, so breakText always sees the computed width.
	 */
	private float mTextViewWidth = 0;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemHolder holder = null;
		// A new row is inflated and its holder filled once; recycled rows get their holder back
		// from the tag instead of looking the views up again.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.news_list_item, null);
			holder = new ItemHolder();
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}
		MediaBean media = getItem(position);
		if (media != null) {
			holder.title.setText(media.getTitle());
			String desc = "";
			String desc2 = "";
			int n = 0;
			if (media.getDesc() != null) {
				// split the description where the first line runs out of width
				n = holder.desc.getPaint().breakText(media.getDesc(), true, mTextViewWidth, null);
				if (n < media.getDesc().length()) {
					desc = media.getDesc().substring(0, n);
					desc2 = media.getDesc().substring(n);
				} else {
					desc = media.getDesc();
				}
			}
			holder.desc.setText(desc);
			holder.desc2.setText(desc2);
			holder.browse.setText(checkClickCount(media.getCommentCount()) + mActivity.getResources().getString(R.string.brarefen_gentie));

			// The view is tagged with the URL of its current item before the load starts, so a
			// recycled row carries the URL it should now show.
			CustomBitmapLoadCallBack.setTag(holder.image, media.getImgSmallUrl());
			BitmapHelp.getBitmapUtils(mActivity.getApplicationContext()).display(holder.image, media.getImgSmallUrl(),
					mDisplayConfig, new CustomBitmapLoadCallBack());
		}
		return convertView;
	}

	class ItemHolder {
		@ViewInject(R.id.image)
		ImageView image;

		@ViewInject(R.id.title)
		TextView title;

		@ViewInject(R.id.desc)
		TextView desc;

		@ViewInject(R.id.desc2)
		TextView desc2;

		@ViewInject(R.id.browse)
		TextView browse;

	}

	/**
	 * Counts of 10000 or more are shown in units of ten thousand with one decimal and the 万
	 * suffix, e.g. 12345 gives 1.2345 and prints "1.2万"; smaller counts print unchanged, e.g. 9999
	 * prints "9999".
	 */
	public static String checkClickCount(int browse) {
		String result = "";
		if (browse >= 10000) {
			DecimalFormat df = new DecimalFormat("0.0");
			double tenThousands = browse / 10000.0;
			result = df.format(tenThousands) + "万";
		} else {
			result = String.valueOf(browse);
		}
		return result;
	}

}
