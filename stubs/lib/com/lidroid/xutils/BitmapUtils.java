/*
 * Stand-in for xUtils 2.x BitmapUtils: display(...) shows the config's loading drawable, then hands the fetch,
 * decode and caching to Universal Image Loader (initialised with its default configuration if the app has not
 * done so). The result goes to the callback (or, without one, straight into the ImageView): the bitmap on
 * success, the config's load-failed drawable on failure or for an empty URL. A view reused for another URL
 * before its load ends does not get the old result.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.core.BitmapSize;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

public class BitmapUtils {

    /** UIL hands every bitmap it would show to the request's callback instead of setting it itself. */
    private static final DisplayImageOptions OPTIONS = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .displayer((bitmap, imageAware, loadedFrom) -> ((Target) imageAware).request.completed(bitmap, loadedFrom))
            .build();

    private final Context context;

    public BitmapUtils(Context context) {
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
    }

    public void display(ImageView container, String uri, BitmapDisplayConfig config) {
        display(container, uri, config, null);
    }

    public void display(ImageView container, String uri, BitmapDisplayConfig config,
            BitmapLoadCallBack<ImageView> callBack) {
        if (container == null) {
            return;
        }
        Request request = new Request(container, uri, config != null ? config : new BitmapDisplayConfig(),
                callBack != null ? callBack : new DefaultCallBack());
        ImageLoader loader = ImageLoader.getInstance();
        if (!loader.isInited()) {
            loader.init(ImageLoaderConfiguration.createDefault(context));
        }
        Target target = new Target(request);
        if (TextUtils.isEmpty(uri)) {
            loader.cancelDisplayTask(target);
            request.failed();
            return;
        }
        if (request.config.getLoadingDrawable() != null) {
            container.setImageDrawable(request.config.getLoadingDrawable());
        }
        BitmapSize max = request.config.getBitmapMaxSize();
        ImageSize size = max.getWidth() > 0 && max.getHeight() > 0
                ? new ImageSize(max.getWidth(), max.getHeight()) : null;
        // In xUtils, BitmapUtils does its own fetching, decoding and caching, and it also calls
        // the callback's onPreLoad and onLoadStarted. Here the work goes to Universal Image
        // Loader, and only onLoading, onLoadCompleted and onLoadFailed are ever called.
        loader.displayImage(uri, target, OPTIONS, size, request, request);
    }

    /** One display call: its view, URL, config and callback. */
    private static class Request implements ImageLoadingListener, ImageLoadingProgressListener {
        final ImageView view;
        final String uri;
        final BitmapDisplayConfig config;
        final BitmapLoadCallBack<ImageView> callBack;

        Request(ImageView view, String uri, BitmapDisplayConfig config, BitmapLoadCallBack<ImageView> callBack) {
            this.view = view;
            this.uri = uri;
            this.config = config;
            this.callBack = callBack;
        }

        void completed(Bitmap bitmap, LoadedFrom from) {
            BitmapLoadFrom loadFrom = from == LoadedFrom.MEMORY_CACHE ? BitmapLoadFrom.MEMORY_CACHE
                    : from == LoadedFrom.DISC_CACHE ? BitmapLoadFrom.DISK_CACHE : BitmapLoadFrom.URI;
            callBack.onLoadCompleted(view, uri, bitmap, config, loadFrom);
        }

        void failed() {
            callBack.onLoadFailed(view, uri, config.getLoadFailedDrawable());
        }

        @Override
        public void onLoadingFailed(String imageUri, View v, FailReason failReason) {
            failed();
        }

        @Override
        public void onProgressUpdate(String imageUri, View v, int current, int total) {
            callBack.onLoading(view, uri, config, total, current);
        }

        @Override
        public void onLoadingStarted(String imageUri, View v) {
        }

        @Override
        public void onLoadingComplete(String imageUri, View v, Bitmap loadedImage) {
        }

        @Override
        public void onLoadingCancelled(String imageUri, View v) {
        }
    }

    /** The view as UIL sees it; UIL never draws into it, the displayer passes results to the request. */
    private static class Target extends ImageViewAware {
        final Request request;

        Target(Request request) {
            super(request.view);
            this.request = request;
        }

        @Override
        protected void setImageDrawableInto(Drawable drawable, View view) {
        }

        @Override
        protected void setImageBitmapInto(Bitmap bitmap, View view) {
        }
    }

    /** Without a callback the result goes straight into the view. */
    private static class DefaultCallBack extends BitmapLoadCallBack<ImageView> {
        @Override
        public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap, BitmapDisplayConfig config,
                BitmapLoadFrom from) {
            // xUtils' default callback also plays the config's display animation, if it has one.
            // Here the bitmap is only set.
            container.setImageBitmap(bitmap);
        }

        @Override
        public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
            container.setImageDrawable(drawable);
        }
    }
}
