/*
 * Compares each finished load's URI with the tag that setTag stored under R.id.base_bitmap_url and
 * ignores stale results. A recycled row therefore never shows another row's image.
 */
package com.base.util;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.telnozo.quanzhou.R;

/**
 * Load callback for list rows. A recycled ImageView may get a result for the row it showed
 * before, so a result is shown only when its URL is still the one setTag marked on the view.
 */
public class CustomBitmapLoadCallBack extends BitmapLoadCallBack<ImageView> {

	/** Marks the URL the view now expects; call before each display(). */
	public static void setTag(ImageView view, String url) {
		view.setTag(R.id.base_bitmap_url, url);
	}

	private static boolean expects(ImageView view, String uri) {
		Object tag = view.getTag(R.id.base_bitmap_url);
		// A view with no tag accepts only a null uri; otherwise the two strings must be equal.
		return tag == null ? uri == null : tag.equals(uri);
	}

	@Override
	public void onLoadCompleted(ImageView view, String uri, Bitmap bitmap,
			BitmapDisplayConfig config, BitmapLoadFrom from) {
		if (!expects(view, uri)) {
			return;
		}
		view.setImageBitmap(bitmap);
		// The bitmap fades in over 300 ms, whether it came from the cache or the network.
		AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
		fadeIn.setDuration(300);
		view.startAnimation(fadeIn);
	}

	@Override
	public void onLoadFailed(ImageView view, String uri, Drawable failedDrawable) {
		// Stale failures are dropped too, so the current load keeps its placeholder.
		if (expects(view, uri)) {
			view.setImageDrawable(failedDrawable);
		}
	}
}
