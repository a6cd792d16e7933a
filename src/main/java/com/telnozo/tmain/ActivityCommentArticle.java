/*
 * Shows the comments on one media item, named by the MEDIA_ID extra, and lets the user post a
 * comment or like a comment. Pages of PAGESIZE comments come from CommentTask, and
 * mListenerComments appends them to mList; the same listener also handles the reply to a post or a
 * like. mAdapter draws mList and routes each row's like area to mOnClickListener. A like shows at
 * once by editing the bean, and the listener takes it back if the server reports failure. mRunning
 * is cleared on exit or destroy, so late task replies leave the views alone.
 */
package com.telnozo.tmain;

import android.app.Service;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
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
 * 对文章的评论
 * 
 */
public class ActivityCommentArticle extends ActivityBase {

	private static final String TAG = "ActivityCommentArticle";
	/**
	 * Intent extra key for the id of the media item whose comments are shown; onCreate closes the
	 * activity when it is missing or empty.
	 */
	public static final String MEDIA_ID = "mediaId";

	@ViewInject(R.id.progress_line)
	private ProgressLine mProgressLine;
	/**
	 * Cleared by exit and onDestroy; both task callbacks return at once when it is false, so a
	 * reply that arrives after the screen closes changes nothing.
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

	@ViewInject(R.id.edit_comment)
	private EditText mEditComment = null;
	@ViewInject(R.id.send)
	private View mSend = null;
	@ViewInject(R.id.bottom_line)
	private View mBottomLine = null;

	private boolean mHasMore = true;// 是否还有更多数据
	private int mPageIndex = 0;// 第几页
	/**
	 * A page shorter than this is taken as the last one; e.g. pages of 50, 50 and then 12 rows
	 * make three requests, after which loading stops.
	 */
	private static final int PAGESIZE = 50;// 一页多少条
	private ArrayList<CommentBean> mList = new ArrayList<CommentBean>();

	/**
	 * True while a page request is in flight, so a burst of scroll events starts only one
	 * CommentTask; the list callback clears it after success and failure alike.
	 */
	private boolean mCommentsGetting = false;

	/**
	 * Set false once a short page arrives; after that tryGetComments and the scroll listener ask
	 * for nothing more.
	 */
	private boolean mCommentsHasMore = true;

	/**
	 * Defaults that onCreate replaces with resource colors; they color the like count of liked and
	 * unliked rows.
	 */
	private int mColorZaned = Color.BLUE;
	private int mColorUnZan = Color.DKGRAY;

	private String mMediaId = "";

	@Override
	protected void onCreate(Bundle bundle) {
		Log.i(TAG, "onCreate");
		super.onCreate(bundle);
		mMediaId = getIntent().getStringExtra(MEDIA_ID);
		// Without a media id there is nothing to fetch, so the activity closes before it inflates
		// any layout.
		if(TextUtils.isEmpty(mMediaId)){
			Log.e(TAG, "mMediaId = " + mMediaId);
			exit();
			return;
		}
		setContentView(R.layout.comment);
		ViewUtils.inject(this);
		mTitle.setText(R.string.brarefen_comment);
		mNodata.setVisibility(View.GONE);
		mBottomLine.setVisibility(View.VISIBLE);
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
		// A footer row painted with the list's own divider marks off the last comment; e.g. a 2px
		// divider gives a 1px footer.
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
				// Runs the end-of-list check again when the state changes, because onScroll may
				// have fired earlier while the list was still idle.
				onScroll(view, view.getFirstVisiblePosition(), view.getChildCount(), view.getCount());
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// 是否需要加载更多
				if (mCommentsHasMore && mScrollState != SCROLL_STATE_IDLE
						&& firstVisibleItem + visibleItemCount >= totalItemCount) {
					tryGetComments();
				}
			}
		});
		// The send button uses the shared click listener; the like areas are hooked up to it row
		// by row in getView.
		mSend.setOnClickListener(mOnClickListener);
	}

	@Override
	public void onBackPressed(){
		exit();
	}

	private void exit() {
		mRunning = false;
		finish();
	}

	private void hideInputMethod() {
		// Acts only when the edit box holds focus: it clears the focus first, then hides the
		// keyboard using the box's window token.
		if (mEditComment.hasFocus()) {
			mEditComment.clearFocus();
			hideInputMethod(mEditComment);
		}
	}

	private void hideInputMethod(View v) {
		final InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * 点赞，评论的接口
	 */
	private CommentAsyncTaskDoneListener mListenerComments = new CommentAsyncTaskDoneListener() {

		@Override
		public void done(ArrayList<CommentBean> list) {
			if(!mRunning){
				return;
			}
			if (list == null) {
				mNodata.setText(R.string.brarefen_comment_get_fail);
				mNodata.setVisibility(View.VISIBLE);
			} else {
				// The page index advances only after a successful page, so a failed page is
				// requested again with the same index on the next scroll.
				mPageIndex++;
				if (list.size() < PAGESIZE) {
					mCommentsHasMore = false;
				}
				mList.addAll(list);
				mAdapter.notifyDataSetChanged();
				// An empty list after a successful page means the article has no comments yet,
				// which is a different message from a failed fetch.
				if (mList.size() == 0) {
					mNodata.setText(R.string.brarefen_comment_article_nodata);
					mNodata.setVisibility(View.VISIBLE);
				} else {
					mNodata.setVisibility(View.GONE);
				}
			}
			// Cleared on every outcome, failure included, so the next scroll to the end can try
			// again.
			mCommentsGetting = false;
			mProgressLine.setVisibility(View.GONE);
		}

		// id为评论id，如果跟赞相关，表示赞的那条id，如果赞失败，则前端要显示赞之前的状态
		@Override
		public void done(boolean success, boolean isComment, String commentId) {
			if(!mRunning){
				return;
			}
			// isComment tells the reply to a posted comment apart from the reply to a like.
			if (isComment) {
				if (success) {
					// The box is emptied only on success, so the text of a failed comment stays in
					// place to be sent again.
					mEditComment.setText("");
					SWToast.getToast().toast(R.string.brarefen_comment_success, Toast.LENGTH_SHORT);
				} else {
					SWToast.getToast().toast(R.string.brarefen_comment_fail, Toast.LENGTH_LONG);
				}
				mProgressLine.setVisibility(View.GONE);
			} else {
				if (success) {
					SWToast.getToast().toast(R.string.brarefen_zan_success, Toast.LENGTH_SHORT);
				} else {
					SWToast.getToast().toast(R.string.brarefen_zan_fail, Toast.LENGTH_LONG);
					// A failed like takes back the flag and the +1 on the first comment whose id
					// matches, so the row shows the unliked icon and count again.
					if (commentId != null) {
						for (CommentBean bean : mList) {
							if (commentId.equals(bean.getId())) {
								bean.setAssisted(false);
								bean.setAssistCount(bean.getAssistCount() - 1);
								mAdapter.notifyDataSetChanged();
								break;
							}
						}
					}
				}
			}
		}
	};

	private void tryGetComments() {
		if (mCommentsHasMore) {
			mNodata.setVisibility(View.GONE);
			mProgressLine.setVisibility(View.VISIBLE);
			// The progress line shows even when a request is already running, but a new task
			// starts only when none is in flight.
			if (!mCommentsGetting) {
				mCommentsGetting = true;
				CommentTask task = new CommentTask(mListenerComments, mPageIndex,
						PAGESIZE, Parameter.getMobile(), mMediaId);
				task.execute("");
			}
		} else {
			// With no pages left, a scroll to the end only hides the progress line.
			mProgressLine.setVisibility(View.GONE);
		}
	}

	private OnClickListener mOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			hideInputMethod();
			switch (v.getId()) {
			case R.id.back:
				exit();
				break;
			case R.id.send:
				// The text is trimmed first, so blank or whitespace-only input sends nothing.
				String comment = mEditComment.getText().toString().trim();
				if (!TextUtils.isEmpty(comment)) {
					CommentTask task = new CommentTask(mListenerComments,
							Parameter.getName(), comment, Parameter.getMobile(), mMediaId);
					task.execute("");
				}

				break;
			case R.id.zan_line:
				// getView stored the row position as the tag of the like area; the position is
				// checked against the current list size before use.
				int position = (Integer) v.getTag();
				if (position >= 0 && position < mList.size()) {
					CommentBean bean = mList.get(position);
					// A comment already liked is ignored. Otherwise the bean is marked and its
					// count raised before the request is sent; e.g. 4 shows as 5 at once and drops
					// back to 4 if the server reports failure.
					if (!bean.getAssisted()) {
						bean.setAssisted(true);
						bean.setAssistCount(bean.getAssistCount() + 1);
						// 通知后台
						CommentTask task = new CommentTask(mListenerComments,
								Parameter.getMobile(), bean.getId());
						task.execute("");
						mAdapter.notifyDataSetChanged();
					}
				}
			default:
				break;
			}
		}
	};

	/**
	 * Holder of the row that getView last bound; every call sets it again, so it only means
	 * something inside that call.
	 */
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
			// A position outside mList returns the given view untouched, and that view is null
			// when none was recycled.
			if (position >= 0 && position < mList.size()) {
				if (view == null) {
					view = LayoutInflater.from(ActivityCommentArticle.this).inflate(
							R.layout.comment_item, null);
					mHolder = new ItemHolder();
					// Lookups run once per newly inflated row; the holder kept as the view's tag
					// lets recycled views skip them.
					ViewUtils.inject(mHolder, view);
					mHolder.zanline.setVisibility(View.VISIBLE);
					mHolder.zanline.setOnClickListener(mOnClickListener);
					view.setTag(mHolder);
				} else {
					mHolder = (ItemHolder) view.getTag();
				}
				// The tag is set again on every bind, because a recycled view may now show a
				// different position.
				mHolder.zanline.setTag(position);
				CommentBean bean = mList.get(position);
				mHolder.content.setText(bean.getContent());
				mHolder.username.setText(bean.getUserName());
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
	 * Child views of one comment row, filled by ViewUtils.inject from the id in each annotation.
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
