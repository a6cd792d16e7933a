/*
 * Paints the bar and the centred text itself in onDraw. setProgress and setText store their value
 * and invalidate, so the next draw shows it.
 */
package com.brarefen.news.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.telnozo.quanzhou.R;

/**
 * A thin loading strip: a bar filled from the left to the progress (0..100) with an optional
 * text (e.g. "loading") centred on it.
 */
public class ProgressLine extends View {

	private final Paint mBarPaint = new Paint();
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int mProgress = 0;
	private String mText = null;

	public ProgressLine(Context context) {
		this(context, null);
	}

	public ProgressLine(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ProgressLine(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mBarPaint.setColor(getResources().getColor(R.color.base_progress_line));
		mTextPaint.setColor(getResources().getColor(R.color.base_progress_line_text));
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		// The size is 12 scaled pixels, so the text follows the user's font-size setting.
		mTextPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
	}

	/** @param progress 0..100; values outside are clamped */
	public void setProgress(int progress) {
		// For example, 150 gives 100 and -5 gives 0, so the bar never runs past the view.
		mProgress = Math.max(0, Math.min(100, progress));
		invalidate();
	}

	public void setText(int resId) {
		mText = getContext().getString(resId);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();
		// Float division keeps fractions: a width of 250 at progress 33 fills 82.5 px.
		canvas.drawRect(0, 0, width * mProgress / 100f, height, mBarPaint);
		if (mText != null && mText.length() > 0) {
			// Ascent is negative, so this puts the glyphs' middle on the centre line. A height of
			// 20 with ascent -11 and descent 3 gives 10 + 4 = 14.
			float y = height / 2f - (mTextPaint.descent() + mTextPaint.ascent()) / 2f;
			canvas.drawText(mText, width / 2f, y, mTextPaint);
		}
	}
}
