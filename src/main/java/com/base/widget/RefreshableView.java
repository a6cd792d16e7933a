/*
 * The constructor inserts the header as the first child with a negative top margin equal to its
 * height, which hides it above the content. onFinishInflate makes this view the touch listener of
 * each inflated AbsListView child. onTouch turns a downward drag at the list's top into a header
 * margin and a status, and on release either starts a refresh or hides the header again. Each
 * margin change rewrites the header text from the status and the stored time. setOnRefreshListener
 * should come before any time is saved, because its id keys the preference.
 */
package com.base.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnozo.quanzhou.R;

/**
 * Pull-to-refresh around one list: a header above the list shows "pull", "release" and "refreshing"
 * with the last refresh time. When the list is at its top, dragging down shows the header; released
 * far enough, the listener's onRefresh runs and the header stays until finishRefreshing(). The last
 * refresh time is kept per listener id (several pages share the same layout).
 */
public class RefreshableView extends LinearLayout implements View.OnTouchListener {
	public interface PullToRefreshListener {
		void onRefresh();
	}

	public static final int STATUS_PULL_TO_REFRESH = 0;
	public static final int STATUS_RELEASE_TO_REFRESH = 1;
	public static final int STATUS_REFRESHING = 2;
	public static final int STATUS_REFRESH_FINISHED = 3;

	private static final String PREFS = "refreshable_view";
	private static final String UPDATED_AT = "updated_at";

	private final TextView mHeader;
	private final int mHeaderHeight;
	private PullToRefreshListener mListener = null;
	private int mId = -1;
	/**
	 * While dragging, the status moves between PULL and RELEASE. A release past the threshold
	 * makes it REFRESHING, and finishRefreshing or a short pull returns it to FINISHED.
	 */
	private int mStatus = STATUS_REFRESH_FINISHED;
	private long mRefreshUtcMs = -1;
	/**
	 * The raw Y where the current drag started, or -1 when there is none.
	 */
	private float mDownY = -1;

	public RefreshableView(Context context) {
		this(context, null);
	}

	public RefreshableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// The header is 60 dp high, for example 120 px at density 2.
		mHeaderHeight = (int) (60 * getResources().getDisplayMetrics().density);
		mHeader = new TextView(context);
		mHeader.setGravity(Gravity.CENTER);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight);
		lp.topMargin = -mHeaderHeight;
		addView(mHeader, 0, lp);
	}

	/** id keys the stored last refresh time. */
	public void setOnRefreshListener(PullToRefreshListener listener, int id) {
		mListener = listener;
		mId = id;
		// -1 means no time has been stored, and updateHeader then shows no time line.
		mRefreshUtcMs = getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE)
				.getLong(UPDATED_AT + id, -1);
		updateHeader();
	}

	public void setRefreshUtcMs(long utcMs) {
		mRefreshUtcMs = utcMs;
		getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
				.putLong(UPDATED_AT + mId, utcMs).apply();
		updateHeader();
	}

	/** Ends a refresh: hides the header and records now as the last refresh time. */
	public void finishRefreshing() {
		mStatus = STATUS_REFRESH_FINISHED;
		// The status is set before setHeaderMargin refreshes the text, so the hidden header reads
		// "pull" again.
		setHeaderMargin(-mHeaderHeight);
		setRefreshUtcMs(System.currentTimeMillis());
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof AbsListView) {
				// Only direct list children get the listener; a list nested deeper is not watched.
				getChildAt(i).setOnTouchListener(this);
			}
		}
	}

	private boolean listAtTop(AbsListView list) {
		// An empty list counts as being at its top, so a pull still works.
		if (list.getChildCount() == 0) {
			return true;
		}
		// The first item must be visible and not scrolled up under the top padding.
		return list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// While refreshing, or when the list can still scroll up, touches go to the list and any
		// drag already started is forgotten.
		if (mStatus == STATUS_REFRESHING || !(v instanceof AbsListView) || !listAtTop((AbsListView) v)) {
			mDownY = -1;
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = event.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (mDownY < 0) {
				// A drag that began before the list reached its top counts from the first move
				// seen here.
				mDownY = event.getRawY();
			}
			int distance = (int) (event.getRawY() - mDownY);
			if (distance <= 0) {
				return false;
			}
			// Half the finger distance moves the header. At a header height of 120 px, a 200 px
			// drag gives -20 (pull) and a 300 px drag gives 30 (release).
			int margin = distance / 2 - mHeaderHeight;
			mStatus = margin > 0 ? STATUS_RELEASE_TO_REFRESH : STATUS_PULL_TO_REFRESH;
			setHeaderMargin(margin);
			// Consuming the move keeps the list from scrolling while the header is being pulled.
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDownY = -1;
			if (mStatus == STATUS_RELEASE_TO_REFRESH) {
				mStatus = STATUS_REFRESHING;
				// Margin 0 shows the whole header while the listener works, and it stays until
				// finishRefreshing.
				setHeaderMargin(0);
				if (mListener != null) {
					mListener.onRefresh();
				}
				return true;
			} else if (mStatus == STATUS_PULL_TO_REFRESH) {
				mStatus = STATUS_REFRESH_FINISHED;
				setHeaderMargin(-mHeaderHeight);
				return true;
			}
			break;
		}
		return false;
	}

	private void setHeaderMargin(int margin) {
		LayoutParams lp = (LayoutParams) mHeader.getLayoutParams();
		lp.topMargin = margin;
		mHeader.setLayoutParams(lp);
		updateHeader();
	}

	private void updateHeader() {
		int text;
		if (mStatus == STATUS_RELEASE_TO_REFRESH) {
			text = R.string.news_release_to_refresh;
		} else if (mStatus == STATUS_REFRESHING) {
			text = R.string.news_refreshing;
		} else {
			text = R.string.news_pull_to_refresh;
		}
		String s = getResources().getString(text);
		// Only positive times are shown, formatted as month-day hour:minute.
		if (mRefreshUtcMs > 0) {
			s += "\n" + getResources().getString(R.string.news_updated_at,
					DateFormat.format("MM-dd HH:mm", mRefreshUtcMs));
		}
		mHeader.setText(s);
	}
}
