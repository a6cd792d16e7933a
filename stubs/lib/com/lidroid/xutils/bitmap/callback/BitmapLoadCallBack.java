/*
 * Stand-in for xUtils 2.x BitmapLoadCallBack: told by BitmapUtils.display how a load went. The callback puts the
 * bitmap (or the failed drawable) into the view itself.
 */
package com.lidroid.xutils.bitmap.callback;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

public abstract class BitmapLoadCallBack<T extends View> {

    /** Download progress in bytes; called on the main thread while the bitmap is fetched. */
    public void onLoading(T container, String uri, BitmapDisplayConfig config, long total, long current) {
    }

    public abstract void onLoadCompleted(T container, String uri, Bitmap bitmap, BitmapDisplayConfig config,
            BitmapLoadFrom from);

    /** drawable is the config's load-failed drawable (may be null). */
    public abstract void onLoadFailed(T container, String uri, Drawable drawable);
}
