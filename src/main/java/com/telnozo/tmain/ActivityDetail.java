/*
 * Shows one article passed in the intent as a MediaBean, with a header, a WebView body, a paged
 * comment list, and a bottom bar for commenting, liking, sharing and bookmarking. onCreate reads
 * the bean, wires the views and starts a MediaTask. doneDetail then swaps in the fetched bean,
 * loads its URL and opens comment paging; later pages are requested only when the scroll view
 * reports reaching the bottom. Posting, liking and paging results all come back through
 * mListenerComments, and mRunning makes late results arriving after exit or destroy be ignored.
 * When a page finishes loading, injected script routes image taps through the imagelistner bridge
 * into an image viewer.
 */
package com.telnozo.tmain;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.base.sharesdk.ShareUtil;
import com.base.util.ActivityBase;
import com.base.util.SWToast;
import com.base.widget.ListViewInScrollView;
import com.base.widget.ScrollViewBottom;
import com.base.widget.ScrollViewBottomListener;
import com.base.widget.WebViewInScrollView;
import com.base.xutildb.bean.DbXutilsManager;
import com.base.xutildb.bean.XutilsBeanCms;
import com.brarefen.news.view.ProgressLine;
import com.telnozo.cms.comment.CommentAsyncTaskDoneListener;
import com.telnozo.cms.comment.CommentBean;
import com.telnozo.cms.comment.CommentTask;
import com.telnozo.cms.media.MediaAsyncTaskDoneListener;
import com.telnozo.cms.media.MediaBean;
import com.telnozo.cms.media.MediaListBean;
import com.telnozo.cms.media.MediaTask;
import com.telnozo.quanzhou.R;
import com.telnozo.sdk.param.Parameter;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

@SuppressLint("JavascriptInterface")
public class ActivityDetail extends ActivityBase {
	
	private final static String TAG = "ActivityDetail";
	/**
	 * Intent extra key under which callers must put a Serializable MediaBean; without it onCreate
	 * finishes the activity at once.
	 */
	public static final String MEDIABEAN = "mediaBean";

	/**
	 * A touch-down on this view takes focus from the comment box and hides the keyboard.
	 */
	@ViewInject(R.id.edit_focus_all) private View mFocusAll = null;
	
	@ViewInject(R.id.webview) private WebViewInScrollView mWebView;
	@ViewInject(R.id.progress_line) private ProgressLine mProgressLine;
	@ViewInject(R.id.bottom_line) private View mBottomLine = null;
	
	@ViewInject(R.id.title) private TextView mTitleView = null;
	@ViewInject(R.id.time) private TextView mTimeView = null;
	@ViewInject(R.id.back) private View mBack = null; // 返回
	@ViewInject(R.id.comment) private View mComment = null; // 更多评论 
	@ViewInject(R.id.collect) private ImageView mCollect = null; // 收藏
	@ViewInject(R.id.share) private View mShare = null; // 分享
	@ViewInject(R.id.edit_comment) private EditText mEditComment = null; // 我来说一会吧~
	@ViewInject(R.id.send) private View mSend = null; // 发送
	@ViewInject(R.id.scrollview) private ScrollViewBottom mScrollView = null;
	@ViewInject(R.id.listview) private ListViewInScrollView mListView = null;

	private MediaBean mMediaBean;
	
	/**
	 * Cleared by exit and onDestroy; every async callback checks it before touching views.
	 */
	private boolean mRunning = true;
	/**
	 * Set only in doneDetail, so no comment page is requested before the article detail has
	 * arrived.
	 */
	private boolean mDetailDone = false;
	/**
	 * Zero-based page number sent to CommentTask; it advances only on a non-null result, so a
	 * failed page is retried at the same index.
	 */
	private int mPageIndex = 0;
	private static final int PAGESIZE = 50;
	/**
	 * Comments gathered across all pages; the adapter and the like handling index into it by row
	 * position.
	 */
	private ArrayList<CommentBean> mList = new ArrayList<CommentBean>();
	/**
	 * Keeps one page request in flight at a time, since the bottom callback can fire repeatedly
	 * while a request is running.
	 */
	private boolean mCommentsGetting = false;
	/**
	 * Turns false once a page returns fewer than PAGESIZE items, which stops further paging.
	 */
	private boolean mCommentsHasMore = true;
	/**
	 * These defaults are replaced in onCreate by values from color resources.
	 */
	private int mColorZaned = 0xFF0000FF;
	private int mColorUnZan = 0xFF444444;
	/**
	 * Prevents a second MediaTask while one is pending; doneDetail resets it.
	 */
	private boolean mGettingDetail = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.details);
		ViewUtils.inject(this);

		mProgressLine.setText(R.string.brarefen_loading);
		mColorUnZan = getResources().getColor(R.color.brarefen_text_black_title);
		mColorZaned = getResources().getColor(R.color.brarefen_text_blue);

		setNeedBackGesture(true);

		// If the extra is missing, the activity exits before any view setup, so the rest of the
		// code can assume mMediaBean is non-null.
		mMediaBean = (MediaBean) getIntent().getSerializableExtra(MEDIABEAN);
		if (null == mMediaBean) {
			Log.e(TAG, "null == mMediaBean");
			exit();
		} else {
			initView();
			initWebView();

			// Comments are not fetched here; doneDetail starts them once the detail has arrived.
			getDeatil();

			mScrollView.setScrollBottomListener(new ScrollViewBottomListener() {
				
				@Override
				public void bottom(boolean isBottom) {
					if (isBottom) tryGetComments();
				}
			});
			
			showBottomLine(true);
		}
		
	}
	
	private void showprogress(boolean isInit){
		if (mProgressLine != null) {
			if (isInit) {
				mProgressLine.setVisibility(View.VISIBLE);
			} else {
				mProgressLine.setVisibility(View.GONE);
			}
		}
	}
	
	private void tryGetComments() {
		// Fetches only after the detail is done, while more pages may exist and no request is
		// running.
		if (mDetailDone && mCommentsHasMore && !mCommentsGetting) {
			mCommentsGetting = true;
			new CommentTask(mListenerComments, mPageIndex, PAGESIZE, Parameter.getMobile(), mMediaBean.getId()).execute("");
		}
	}
	
	/**
	 * Shows the bottom bar on every call but starts at most one detail request at a time.
	 */
	private void getDeatil() {
		showBottomLine(true);
		if(!mGettingDetail){
			mGettingDetail = true;
			MediaTask task = new MediaTask(mListener, mMediaBean.getId(), Parameter.getMobile());
			task.execute("");
		}
	}
	
	private void initWebView() {
		WebSettings asettings;
		asettings = mWebView.getSettings();
		asettings.setJavaScriptEnabled(true);
		asettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN); // 很好，不随网页分辨率而改变
		asettings.setUseWideViewPort(true); // 将图片调整到适合WebView的大小
		asettings.setLoadWithOverviewMode(true);// 缩放至屏幕的大小
		asettings.setSupportZoom(false);
		asettings.setBuiltInZoomControls(false);
		mWebView.setBackgroundResource(R.color.transparent);
		// before 4.2 every public method of the object, getClass() included, is open to the page
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			mWebView.addJavascriptInterface(new JavascriptInterface(getApplicationContext()), "imagelistner");
		}
		mWebView.setWebChromeClient(new MyWebChromeClient());
		mWebView.setWebViewClient(new MyWebViewClient());
		mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setVerticalScrollbarOverlay(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setHorizontalScrollbarOverlay(false);
        mWebView.setParentScrollView(mScrollView);
	}
	
	private void initView() {
		showprogress(true);
		// createTime is in seconds and is multiplied by 1000 to get the milliseconds
		// SimpleDateFormat expects; for example, 1,500,000,000 becomes 1,500,000,000,000.
		mTimeView.setText(
				new SimpleDateFormat("yyyy-MM-dd HH:mm").format(
						Long.valueOf(mMediaBean.getCreateTime() * 1000L))
				);
		mTitleView.setText(mMediaBean.getTitle());
		mBack.setOnClickListener(mOnClickListener);
		mCollect.setOnClickListener(mOnClickListener);
		mSend.setOnClickListener(mOnClickListener);
		mShare.setOnClickListener(mOnClickListener);
		mComment.setOnClickListener(mOnClickListener);
		mFocusAll.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					hideInputMethod();
				}
				// Returning false lets the touch continue to other handlers after the keyboard is
				// hidden.
				return false;
			}
		});
		
		mListView.setAdapter(mAdapter);
		
		// 设置收藏真实状态
		try {
			// A record stored under the article id means the article is bookmarked; null means it
			// is not.
			XutilsBeanCms cBean = DbXutilsManager.getInstance().getDbUtilsCmsCollect().findById(XutilsBeanCms.class, mMediaBean.getId());
			if (null == cBean) {
				mCollect.setImageResource(R.drawable.uncollect);
			} else {
				mCollect.setImageResource(R.drawable.collected);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void hideInputMethod() {
		if (mEditComment.hasFocus()) {
			mEditComment.clearFocus();
			hideInputMethod(mEditComment);
		}
	}
	
	private void hideInputMethod(View v) {
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		// HIDE_NOT_ALWAYS hides the keyboard only if the user did not force it open.
		imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	private void showBottomLine(boolean isShow) {
		// While the bar shows, the scroll view gets a bottom margin of brarefen_top_height to
		// reserve space for it; the margin is 0 when the bar is hidden.
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mScrollView.getLayoutParams();
		if (isShow) {
			mBottomLine.setVisibility(View.VISIBLE);
			layoutParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.brarefen_top_height);
		} else {
			mBottomLine.setVisibility(View.GONE);
			layoutParams.bottomMargin = 0;
		}
		mScrollView.setLayoutParams(layoutParams);
	}
	
	private void exit() {
		mRunning = false;
		finish();
	}

	@Override
	protected void onDestroy() {
		mRunning = false;
		super.onDestroy();
	}
	
	private CommentAsyncTaskDoneListener mListenerComments = new CommentAsyncTaskDoneListener() {
		@Override
		public void done(ArrayList<CommentBean> list) {
			// Results that arrive after exit or destroy are dropped without touching views.
			if (!mRunning) {
				return;
			}
			
			// A null list counts as a failure: the page index and hasMore stay as they were, and
			// only mCommentsGetting is cleared, so the next bottom event retries.
			if (null != list) {
				mPageIndex++;
				// With PAGESIZE 50, a page of 50 keeps paging open, while a page of 37 marks it as
				// the last.
				if(list.size() < PAGESIZE){
					mCommentsHasMore = false;
				}
				mList.addAll(list);
				mAdapter.notifyDataSetChanged();
			}
			mCommentsGetting = false;
		}
		
		@Override
		public void done(boolean success, boolean isComment, String likeId) {
			if (!mRunning) {
				return;
			}
			
			if (isComment) {
				if (success) {
					mEditComment.setText("");
					SWToast.getToast().toast(R.string.brarefen_comment_success, Toast.LENGTH_SHORT);
				} else {
					SWToast.getToast().toast(R.string.brarefen_comment_fail, Toast.LENGTH_LONG);
				}
			} else {
				if (success) {
					SWToast.getToast().toast(R.string.brarefen_zan_success, Toast.LENGTH_SHORT);
				} else {
					SWToast.getToast().toast(R.string.brarefen_zan_fail, Toast.LENGTH_LONG);
					// Undoes the like that the click handler applied before the server replied,
					// reverting both the flag and the count for the matching comment.
					if (null != likeId) {
						for(CommentBean bean : mList){
							if (likeId.equals(bean.getId())) {
								bean.setAssisted(false); // 点赞失败要取消掉点赞
								bean.setAssistCount(bean.getAssistCount() - 1);
								mAdapter.notifyDataSetChanged();
								break;
							}
						}
					}
				}
			}
			
			mProgressLine.setVisibility(View.GONE);
		}
		
	};
	
	private BaseAdapter mAdapter = new BaseAdapter() {
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// An out-of-range position returns convertView unchanged, which may be null.
			if (position < 0 || position >= mList.size()) {
				return convertView;
			}
			if (null == convertView) {
				convertView = LayoutInflater.from(ActivityDetail.this).inflate(R.layout.comment_item, null);
				ItemHolder holder = new ItemHolder();
				ViewUtils.inject(holder, convertView);
				// The click listener is attached only when a row is first inflated; the row's
				// position is refreshed through the tag on every bind, because rows are reused.
				holder.zanline.setOnClickListener(mOnClickListener);

				convertView.setTag(holder);
			}
			ItemHolder holder = (ItemHolder) convertView.getTag();

			holder.zanline.setTag(Integer.valueOf(position));

			CommentBean bean = mList.get(position);
			holder.content.setText(bean.getContent());
			holder.username.setText(bean.getUserName());
			holder.zancount.setText(String.valueOf(bean.getAssistCount()));
			if (bean.getAssisted()) {
				holder.zancount.setTextColor(mColorZaned);
				holder.zanimg.setBackgroundResource(R.drawable.zaned);
			} else {
				holder.zancount.setTextColor(mColorUnZan);
				holder.zanimg.setBackgroundResource(R.drawable.unzan);
			}
			
			return convertView;
		}
		
		@Override
		public long getItemId(int position) {
			// These return constants; the list relies only on getCount and getView.
			return 0;
		}
		
		@Override
		public Object getItem(int position) {
			return null;
		}
		
		@Override
		public int getCount() {
			return mList.size();
		}
	};

	@Override
	public void onBackPressed() {
		// Back steps through web history unless the current page is the article URL itself, in
		// which case it leaves the activity.
		if (mWebView.canGoBack() && !mWebView.getUrl().equals(mMediaBean.getUrl())) {
			mWebView.goBack();
		} else {
			exit();
		}
	}
	
	private MediaAsyncTaskDoneListener mListener = new MediaAsyncTaskDoneListener() {

		@Override
		public void doneList(MediaListBean mediaListBean, MediaTask mediaTask) {
			
		}

		@Override
		public void doneDetail(MediaBean bean) {
			if (mRunning) {
				if (null == bean) {
					Log.e(TAG, "null == bean, doneDetail");
					SWToast.getToast().toast(R.string.brarefen_data_fail, Toast.LENGTH_LONG);
				} else {
					// The fetched bean replaces the one from the intent, but keeps the intent
					// bean's type.
					bean.setType(mMediaBean.getType());
					mMediaBean = bean;
					mWebView.loadUrl(mMediaBean.getUrl());
					mDetailDone = true;
					tryGetComments();
				}
			}
			
			// Reset even when the activity is no longer running.
			mGettingDetail = false;
		}
	};
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Every click in this listener hides the keyboard first.
			hideInputMethod();
			
			switch (v.getId()) {
			case R.id.back:
				exit();
				break;
			case R.id.send:
				// Text is trimmed, and blank text sends nothing; the five-argument CommentTask
				// posts the comment, and its result arrives in done(success, true, ...).
				String comment = mEditComment.getText().toString().trim();
				if (!TextUtils.isEmpty(comment)) {
					CommentTask task = new CommentTask(mListenerComments, Parameter.getName(), comment, Parameter.getMobile(), mMediaBean.getId());
					task.execute("");
				}
				
				break;
			case R.id.share:
				ShareUtil.ShowShare(ActivityDetail.this, mMediaBean.getDesc(), mMediaBean.getShareUrl(), mMediaBean.getImgMiddleUrl(), mMediaBean.getTitle());
				break;
			case R.id.zan_line:
			{
				// The position was stored on the view by getView.
				int position = (Integer) v.getTag();
				if (position < 0 || position >= mList.size()) {
					break;
				}
				
				CommentBean bean = mList.get(position);
				// Liking works only one way: an already liked comment ignores the tap. The flag
				// and count are updated locally before the request and rolled back in done on
				// failure.
				if (!bean.getAssisted()) {
					bean.setAssisted(true);
					bean.setAssistCount(bean.getAssistCount() + 1);
					CommentTask commentTask = new CommentTask(mListenerComments, Parameter.getMobile(), bean.getId());
					commentTask.execute("");
					mAdapter.notifyDataSetChanged();
				}
			}
				
				break;
			case R.id.collect:
				// Without an id there is no key for the bookmark record, so nothing happens.
				if (null == mMediaBean || TextUtils.isEmpty(mMediaBean.getId())) {
					break;
				}
				try {
					XutilsBeanCms cBean = DbXutilsManager.getInstance().getDbUtilsCmsCollect().findById(XutilsBeanCms.class, mMediaBean.getId());
					// The same tap toggles the bookmark: it saves a new record if absent and
					// deletes the existing one otherwise.
					if (null == cBean) { // no exist
						cBean = new XutilsBeanCms(
								mMediaBean.getId(), 
								mMediaBean.getType(), 
								mMediaBean.getTitle(), 
								mMediaBean.getDesc(), 
								mMediaBean.getColumnId(),
								mMediaBean.getImgSmallUrl(),
								mMediaBean.getCreateTime(),
								mMediaBean.getClickCount()
								);
						DbXutilsManager.getInstance().getDbUtilsCmsCollect().save(cBean);
						mCollect.setImageResource(R.drawable.collected);
						SWToast.getToast().toast(R.string.brarefen_collect_add, Toast.LENGTH_SHORT);
					} else { // exist
						mCollect.setImageResource(R.drawable.uncollect);
						DbXutilsManager.getInstance().getDbUtilsCmsCollect().delete(cBean);
						SWToast.getToast().toast(R.string.brarefen_collect_cancel, Toast.LENGTH_SHORT);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case R.id.comment: // 更多评论
			{
				// The comment screen receives the article id under the key "mediaId".
				Intent intent = new Intent(ActivityDetail.this, ActivityCommentArticle.class);
				intent.putExtra("mediaId", mMediaBean.getId());
				startActivity(intent);
				overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
			}
				break;
			default:
				break;
			}
		}
	};

	private class ItemHolder {
		@ViewInject(R.id.username) TextView username = null;
		@ViewInject(R.id.content) TextView content = null;
		@ViewInject(R.id.zan_line) View zanline = null;
		@ViewInject(R.id.zan_img) View zanimg = null;
		@ViewInject(R.id.zan_count) TextView zancount = null;
	}
	
	private class MyWebChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// The value 100 is not forwarded; onPageFinished hides the progress line instead.
			if (newProgress != 100) {
				mProgressLine.setProgress(newProgress);
			}
			super.onProgressChanged(view, newProgress);
		}
	}
	
	/**
	 * Exposed to page script as window.imagelistner; it holds the application context passed in
	 * initWebView.
	 */
	public class JavascriptInterface {
		private Context context;
		
		public JavascriptInterface(Context context) {
			this.context = context;
		}
		// 点击图片会触发
		@android.webkit.JavascriptInterface
		public void openImage(String img, String[] plist) {
			// An empty or missing image list opens nothing.
			if (null == plist || plist.length <= 0) {
				return ;
			}
			ArrayList<String> imgsUrl = new ArrayList<String>();
			for (String url : plist) {
				imgsUrl.add(url);
				Log.i("images, url = ", url);
			}
			
			// If the tapped src is not in the list, the viewer starts at index 0.
			int idx = imgsUrl.indexOf(img);
			if (-1 == idx) {
				idx = 0;
			}
			
			Intent intent = new Intent();
			intent.putStringArrayListExtra("images", imgsUrl);
			intent.putExtra("index", idx);
			intent.setClass(context, ActivityImageShow.class);
			// An activity started from an application context, rather than from an activity, needs
			// FLAG_ACTIVITY_NEW_TASK.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	
	private class MyWebViewClient extends WebViewClient{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// the page (with imagelistner) stays on the article's site; other links go to the browser
			if (!TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(mMediaBean.getUrl()).getHost())) {
				// If no app can handle the link, it is only logged; true is still returned so the
				// WebView does not load it.
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (ActivityNotFoundException e) {
					Log.w(TAG, "no app for " + url);
				}
				return true;
			}
			// Links on the same host as the article load inside the WebView as usual.
			return super.shouldOverrideUrlLoading(view, url);
		}
		@Override
		public void onPageFinished(WebView panView, String url) {
			panView.getSettings().setJavaScriptEnabled(true);
			super.onPageFinished(panView, url);
			// The click hooks are re-injected after every page load, because each new page has a
			// fresh DOM.
			ActivityDetail.this.addImageClickListner();
			showprogress(false);
			mWebView.setVisibility(View.VISIBLE);
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			view.getSettings().setJavaScriptEnabled(true);
			super.onPageStarted(view, url, favicon);
		}
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// A load error hides the spinner but leaves the WebView as it is.
			showprogress(false);
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}
	
	private void addImageClickListner() {
		// The script collects every img src into imgurls and gives each image an onclick that
		// passes its own src and the full list to openImage; the bridge exists only when it was
		// registered in initWebView.
		mWebView.loadUrl("javascript:(function(){"
				+"var objs = document.getElementsByTagName(\"img\");"
				+"var imgurls=[]; "
				+"for(var i=0;i<objs.length;i++) " 
				+ " {"
				+ "imgurls[i] = objs[i].src; "
				+ "   objs[i].onclick=function() "
				+ "     { "
				+ "         window.imagelistner.openImage(this.src, imgurls);" //通过js代码找到标签为img的代码块，设置点击的监听方法与本地的openImage方法进行连接
				+ "      } "
				+ " }"
				+ "})()");
	}
}
