/*
 * Both setters hand the URL to the shared BitmapUtils from BitmapHelp. The three-argument setter
 * first stores the placeholder and, when no config is given, builds one that shows the placeholder
 * while loading and on failure. onDraw checks the current BitmapDrawable: a recycled bitmap is
 * swapped for the placeholder and that frame is skipped. Otherwise, with mCircle set, it draws the
 * bitmap through a shader instead of the normal ImageView drawing.
 */
package com.base.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.base.util.BitmapHelp;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

/**
 * An ImageView for images loaded by URL into recycled rows (avatars). Before drawing it checks
 * that its bitmap has not been recycled, and falls back to srcDrawbleResId then. With mCircle it
 * draws its bitmap clipped to a circle.
 */
public class ImageViewCheckRecycle extends ImageView {
	/** Draw the image as a circle (avatars). */
	public boolean mCircle = false;
	/** Shown when there is no URL or the bitmap was recycled; 0 for none. */
	public int srcDrawbleResId = 0;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ImageViewCheckRecycle(Context context) {
		super(context);
	}

	public ImageViewCheckRecycle(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ImageViewCheckRecycle(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** Loads url with config; an empty url shows srcDrawbleResId. */
	public void setImageUrlAndDisplayConfig(String url, BitmapDisplayConfig config) {
		if (TextUtils.isEmpty(url)) {
			// Without a placeholder, an empty URL leaves the current image in place.
			if (srcDrawbleResId != 0) {
				setImageResource(srcDrawbleResId);
			}
			return;
		}
		if (config == null) {
			// A missing config falls back to the BitmapDisplayConfig defaults.
			config = new BitmapDisplayConfig();
		}
		BitmapHelp.getBitmapUtils(getContext()).display(this, url, config);
	}

	/** As above, with placeholder as the image shown while loading, on failure and for no URL. */
	public void setImageUrlAndDisplayConfig(int placeholder, String url, BitmapDisplayConfig config) {
		srcDrawbleResId = placeholder;
		// A config that is passed in is used as given, so the placeholder then serves only for an
		// empty URL and for recycled bitmaps.
		if (config == null && placeholder != 0) {
			config = new BitmapDisplayConfig();
			Drawable d = getResources().getDrawable(placeholder);
			config.setLoadingDrawable(d);
			config.setLoadFailedDrawable(d);
		}
		setImageUrlAndDisplayConfig(url, config);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable d = getDrawable();
		Bitmap bitmap = d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
		// Drawing a recycled bitmap throws, so this frame draws nothing; setImageResource then
		// triggers a new draw with the placeholder.
		if (bitmap != null && bitmap.isRecycled()) {
			if (srcDrawbleResId != 0) {
				setImageResource(srcDrawbleResId);
			}
			return;
		}
		if (mCircle && bitmap != null && getWidth() > 0 && getHeight() > 0) {
			// The bitmap is scaled to the view's exact size, so a non-square image is stretched.
			// It is then cut to a circle with a radius of half the shorter side: a 120x80 view
			// gives radius 40 centred at (60, 40).
			BitmapShader shader = new BitmapShader(
					Bitmap.createScaledBitmap(bitmap, getWidth(), getHeight(), true),
					Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			mPaint.setShader(shader);
			float r = Math.min(getWidth(), getHeight()) / 2f;
			canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r, mPaint);
			return;
		}
		// Non-bitmap drawables, or mCircle off, draw as a normal ImageView.
		super.onDraw(canvas);
	}
}
