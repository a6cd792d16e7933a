/*
 * Builds each gallery page on demand as a full-size ImageView filled from its URL, and removes it
 * when the pager drops it. The view itself serves as the page's key object.
 */
package com.brarefen.news.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.base.util.BitmapHelp;

import java.util.ArrayList;

/**
 * The pages of the full-screen gallery: one picture per URL, fitted to the screen.
 */
public class ImagePagerAdapter extends PagerAdapter {

	private Context mContext;
	private ArrayList<String> mUrls;

	public ImagePagerAdapter(Context context, ArrayList<String> urls) {
		mContext = context;
		// A null list becomes an empty one, so getCount is 0 and no page is ever built.
		mUrls = urls == null ? new ArrayList<String>() : urls;
	}

	@Override
	public int getCount() {
		return mUrls.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The identity check works because instantiateItem returns the same view it added to the
		// container.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView image = new ImageView(mContext);
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// The picture is handed to the shared bitmap helper with no display config.
		BitmapHelp.getBitmapUtils(mContext).display(image, mUrls.get(position), null);
		return image;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
