/*
 * Lists the current user's own comments in pages that CommentTask fetches for the user's mobile
 * number; this screen offers no posting or liking. tryGetComments starts a request, mListener
 * appends each returned page to mList and updates the empty or failure message, and mAdapter draws
 * mList with the stored user name on every row. The scroll listener asks for the next page when
 * the user reaches the end, and mGetting keeps requests to one at a time. mRunning is cleared on
 * exit or destroy, so a late reply changes no views.
 */
package com.telnozo.tmain;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.base.util.ActivityBase;
import com.base.util.SWToast;
import com.brarefen.news.view.ProgressLine;
import com.telnozo.cms.comment.CommentAsyncTaskDoneListener;
import com.telnozo.cms.comment.CommentBean;
import com.telnozo.cms.comment.CommentTask;
import com.telnozo.quanzhou.R;
import com.telnozo.sdk.param.Parameter;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

/**
 * 我的评论
 *
 */
public class ActivityCommentMy extends ActivityBase {

	private static final String TAG = "ActivityCommentMy";

	@ViewInject(R.id.progress_line)
	private ProgressLine mProgressLine;
	/**
	 * Cleared by exit and onDestroy; the list callback returns early when it is false, so a reply
	 * that comes after the screen closes touches no views.
	 */
	private boolean mRunning = true;

	@ViewInject(R.id.back)
	private View mBack = null;

	@ViewInject(R.id.title)
	private TextView mTitle = null;

	@ViewInject(R.id.listview)
	private ListView mListView = null;

	@ViewInject(R.id.nodata)
	private TextView mNodata = null;

	/**
	 * Decides whether a scroll to the end fetches another page or only shows the no-more toast.
	 */
	private boolean mHasMore = true;// 是否还有更多数据
	/**
	 * True from the start of a page request until its reply, so repeated scroll events start only
	 * one task.
	 */
	private boolean mGetting = false;
	private CommentTask mTask = null;
	private int mPageIndex = 0;// 第几页
	/**
	 * Only a page of exactly this many rows keeps loading going; e.g. 50 rows allows another
	 * request, while 49 or 0 stops it.
	 */
	private static final int PAGESIZE = 50;// 一页多少条
	private ArrayList<CommentBean> mList = new ArrayList<CommentBean>();

	private int mColorZaned = Color.BLUE;
	private int mColorUnZan = Color.DKGRAY;

	@Override
	protected void onCreate(Bundle bundle) {
		Log.i(TAG, "onCreate");

		super.onCreate(bundle);
		setContentView(R.layout.comment);
		ViewUtils.inject(this);
		mTitle.setText(R.string.brarefen_comment_mine);
		mNodata.setVisibility(View.GONE);
		mColorUnZan = getResources().getColor(R.color.brarefen_text_gray);
		mColorZaned = getResources().getColor(R.color.brarefen_text_blue);
		mBack.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				exit();
			}
		});
		// 分隔线高度是原来的一半
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.FILL_PARENT, mListView.getDividerHeight() / 2);
		// A footer painted with the list's divider closes off the last row; e.g. a 4px divider
		// gives a 2px footer.
		View view = new View(this);
		view.setBackgroundDrawable(mListView.getDivider());
		view.setLayoutParams(params);
		mListView.addFooterView(view);
		mListView.setAdapter(mAdapter);
		mProgressLine.setVisibility(View.GONE);
		// Loads the first page. Later pages, and a page that failed, are asked for when the user
		// scrolls to the end of the list.
		tryGetComments();
		mListView.setOnScrollListener(new OnScrollListener() {
			// Each layout pass also calls onScroll, with the list at rest: only the user's scroll
			// counts.
			private int mScrollState = SCROLL_STATE_IDLE;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				mScrollState = scrollState;
				// Runs the end-of-list check again on each state change, because onScroll may have
				// fired earlier while the list was idle.
				onScroll(view, view.getFirstVisiblePosition(), view.getChildCount(), view.getCount());
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// 是否需要加载更多
				if (mHasMore && mScrollState != SCROLL_STATE_IDLE
						&& firstVisibleItem + visibleItemCount >= totalItemCount) {
					tryGetComments();
				}
			}
		});
	}

	@Override
	public void onBackPressed(){
		exit();
	}

	private void exit() {
		mRunning = false;
		finish();
	}

	private void tryGetComments() {
		// Once the last page is in, every scroll to the end shows the no-more toast instead of
		// sending a request.
		if (mHasMore) {
			mNodata.setVisibility(View.GONE);
			// A request is already running, so this only makes sure the progress line is visible.
			if (mGetting) {
				mProgressLine.setVisibility(View.VISIBLE);
			} else {
				mGetting = true;
				mProgressLine.setVisibility(View.VISIBLE);
				mTask = new CommentTask(mListener, mPageIndex, PAGESIZE,
						Parameter.getMobile());
				mTask.execute("");
			}
		} else {
			SWToast.getToast().toast(R.string.brarefen_comment_no_more, Toast.LENGTH_LONG);
		}
	}

	private CommentAsyncTaskDoneListener mListener = new CommentAsyncTaskDoneListener() {

		@Override
		public void done(ArrayList<CommentBean> list) {
			if(!mRunning){
				return;
			}
			if (list == null) {
				mNodata.setText(R.string.brarefen_comment_get_fail);
				mNodata.setVisibility(View.VISIBLE);
			} else {
				// The page index advances only on success, so a failed page is asked for again
				// with the same index.
				mPageIndex++;
				if (list.size() == PAGESIZE) {
					mHasMore = true;
				} else {
					mHasMore = false;
				}
				mList.addAll(list);
				mAdapter.notifyDataSetChanged();
				// An empty list after a successful reply means the user has no comments, which
				// gets its own message apart from the fetch failure.
				if (mList.size() > 0) {
					mNodata.setVisibility(View.GONE);
				} else {
					mNodata.setText(R.string.brarefen_comment_my_nodata);
					mNodata.setVisibility(View.VISIBLE);
				}
			}
			mProgressLine.setVisibility(View.GONE);
			// Cleared on every outcome, so the next scroll to the end can start a new request.
			mGetting = false;
		}

		@Override
		public void done(boolean success, boolean isComment, String commentId) {
		}
	};

	private ItemHolder mHolder;

	private BaseAdapter mAdapter = new BaseAdapter() {

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup viewGroup) {
			// A position outside mList returns the given view untouched.
			if (position >= 0 && position < mList.size()) {
				if (view == null) {
					view = LayoutInflater.from(ActivityCommentMy.this).inflate(
							R.layout.comment_item, null);
					// Each newly inflated row gets its views looked up once and kept as the view's
					// tag; recycled views reuse them.
					mHolder = new ItemHolder();
					ViewUtils.inject(mHolder, view);
					mHolder.zanline.setVisibility(View.GONE);// 我的评论不需要显示赞的按钮
					view.setTag(mHolder);
				} else {
					mHolder = (ItemHolder) view.getTag();
				}
				CommentBean bean = mList.get(position);
				mHolder.content.setText(bean.getContent());
				// Every row shows the stored user name instead of a name from the bean, because
				// all rows are the user's own comments.
				mHolder.username.setText(Parameter.getName());
				mHolder.zancount.setText(String.valueOf(bean.getAssistCount()));
				if (bean.getAssisted()) {
					mHolder.zancount.setTextColor(mColorZaned);
					mHolder.zanimg.setBackgroundResource(R.drawable.zaned);
				} else {
					mHolder.zancount.setTextColor(mColorUnZan);
					mHolder.zanimg.setBackgroundResource(R.drawable.unzan);
				}
			}
			return view;
		}
	};

	/**
	 * Child views of one comment row, filled by ViewUtils.inject from the id in each annotation;
	 * the like area is hidden on this screen.
	 */
	private class ItemHolder {
		@ViewInject(R.id.username)
		TextView username = null;
		@ViewInject(R.id.content)
		TextView content = null;
		@ViewInject(R.id.zan_line)
		View zanline = null;
		@ViewInject(R.id.zan_img)
		View zanimg = null;
		@ViewInject(R.id.zan_count)
		TextView zancount = null;
	}

	@Override
	protected void onDestroy() {
		Log.i(TAG, "onDestroy");
		mRunning = false;
		super.onDestroy();
	}
}
