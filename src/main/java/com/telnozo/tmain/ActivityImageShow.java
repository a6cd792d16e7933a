/*
 * Shows a swipeable pager of images with an "n/total    caption" line, fed either by image lists
 * passed in the intent or by a media item whose picture list is fetched in the background.
 * initData picks the source: with no MEDIABEAN extra it reads IMG_URLS, IMG_TEXTS and IMG_INDEX
 * and builds the pager at once. With a media item it shows the collect, comment and share buttons,
 * sets the collect icon from the local collection database, shows a progress dialog and runs a
 * MediaTask. That task's doneDetail callback fills mListUrl and mListText and builds the pager at
 * page 0. mRunning, cleared in exit and onDestroy, stops late callbacks from touching the screen.
 */
package com.telnozo.tmain;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.base.sharesdk.ShareUtil;
import com.base.util.ActivityBase;
import com.base.util.SWToast;
import com.base.xutildb.bean.DbXutilsManager;
import com.base.xutildb.bean.XutilsBeanCms;
import com.brarefen.news.adapter.ImagePagerAdapter;
import com.brarefen.news.view.DialogProgress;
import com.brarefen.news.view.imageshow.ImageShowViewPager;
import com.telnozo.cms.media.MediaAsyncTaskDoneListener;
import com.telnozo.cms.media.MediaBean;
import com.telnozo.cms.media.MediaListBean;
import com.telnozo.cms.media.MediaTask;
import com.telnozo.cms.media.PicsBean;
import com.telnozo.quanzhou.R;
import com.telnozo.sdk.param.Parameter;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

/**
 * 大图预览
 */
public class ActivityImageShow extends ActivityBase {

	public static final String MEDIABEAN = "mediabean";
	public static final String IMG_URLS = "images";
	public static final String IMG_TEXTS = "texts";
	public static final String IMG_INDEX = "index";
	public static final String TAG = "ActivityImageShow";
	
	@ViewInject(R.id.back)
	private View mBack = null;
	@ViewInject(R.id.comment)
	private View mComment = null;
	@ViewInject(R.id.collect)
	private ImageView mCollect = null;
	@ViewInject(R.id.share)
	private View mShare = null;
	@ViewInject(R.id.image_pager)
	private ImageShowViewPager mImgPager;
	@ViewInject(R.id.text)
	private TextView mText;
	@ViewInject(R.id.download)
	private ImageView mDownload;	
	private ArrayList<String> mListUrl;
	private ArrayList<String> mListText = null;
	private ImagePagerAdapter mAdapter;
	private MediaBean mMediaBean = null;
	private MediaAsyncTaskDoneListener mListener = null;
	private boolean mRunning = true; // 当前Activity是否正在运行
	private DialogProgress mDialogProgress = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, false, false);
		setContentView(R.layout.details_imageshow);
		
		// initView must run first, because it injects the view fields that initData then uses.
		initView();
		initData();
	}
	
	private void initData() {
		
		// The three buttons all act on mMediaBean, so they stay hidden unless a media item was
		// passed.
		mCollect.setVisibility(View.GONE);
		mComment.setVisibility(View.GONE);
		mShare.setVisibility(View.GONE);
		
		mMediaBean = (MediaBean) getIntent().getSerializableExtra(MEDIABEAN); 
		
		if (null == mMediaBean) {
			mListUrl = getIntent().getStringArrayListExtra(IMG_URLS);
			mListText = getIntent().getStringArrayListExtra(IMG_TEXTS);
			int index = getIntent().getIntExtra(IMG_INDEX, 0);
			// An out-of-range start index falls back to the first image; for example, index 5 with
			// 3 URLs becomes 0 and shows "1/3".
			if (index >= mListUrl.size() || index < 0) index = 0; 
			// For example, index 1 of 3 with caption "A" shows "2/3    A".
			mText.setText((index + 1) + "/" + mListUrl.size() 
					+ "    " + getTextOfPos(index));
			
			initViewPager(index);
		} else {
			
			try {
				// A row stored under this media id means the item is already collected; if the
				// lookup throws, the icon keeps its layout default.
				XutilsBeanCms cBean = 
						DbXutilsManager.getInstance().getDbUtilsCmsCollect().findById(
								XutilsBeanCms.class, mMediaBean.getId());
				if (null == cBean) {
					mCollect.setImageResource(R.drawable.uncollect);
				} else {
					mCollect.setImageResource(R.drawable.collected);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			mCollect.setVisibility(View.VISIBLE);
			mComment.setVisibility(View.VISIBLE);
			mShare.setVisibility(View.VISIBLE);
			
			mListener = new MediaAsyncTaskDoneListener() {
				
				@Override
				public void doneList(MediaListBean mediaListBean, MediaTask task) {
					// 在当前Activity还在运行的时候才进行操作
					if (mRunning && null != mDialogProgress 
								&& mDialogProgress.isShowing()) { 
						mDialogProgress.dismiss();
					}
				}
				
				@Override
				public void doneDetail(MediaBean bean) {
					// 在当前Activity还在运行的时候才进行操作
					if (mRunning) {  
						if (null == bean) {
							Log.e(TAG, "null == bean, doneDetail");
							SWToast.getToast().toast(R.string.brarefen_data_fail,
									Toast.LENGTH_LONG);
						} else {
							// Fresh lists replace the old ones; a bean with no pictures leaves
							// both empty, so the line reads "1/0    " and initViewPager only logs.
							mListUrl = new ArrayList<String>();
							mListText = new ArrayList<String>();
							ArrayList<PicsBean> list = bean.getPicList();
							if (null != list && list.size() > 0) {							
								for (PicsBean pb : list) {
									mListUrl.add(pb.getImgurl());
									mListText.add(pb.getDesc());
								}
							}
							
							mText.setText("1/" + mListUrl.size()
									+ "    " + getTextOfPos(0));
							
							initViewPager(0);
						}
						
						if (null != mDialogProgress && mDialogProgress.isShowing()) {
							mDialogProgress.dismiss();
						}
					}
				}
			};
			
			// 先弹出进度提示框
			if (null == mDialogProgress) {
				mDialogProgress = DialogProgress.create(this, "", true, true, null);
			}
			if (!mDialogProgress.isShowing()) {
				mDialogProgress.show();
			}
			
			// The task gets the listener, so its result arrives in doneList or doneDetail above.
			MediaTask task = new MediaTask(mListener, mMediaBean.getId(), 
					Parameter.getMobile());
			task.execute("");
			
		}
	}

	/**
	 * Returns "" for a null caption list, an out-of-range position or a null entry, so the caption
	 * line never shows "null"; for example, position 2 with two captions gives "".
	 */
	private String getTextOfPos(int position) {
		String text = "";
		if (null != mListText && position >= 0 && position < mListText.size()) {
			text = mListText.get(position);
			if (null == text) {
				text = "";
			}
		}
		return text;
	}

	
	/**
	 * 退出此Activity的封装
	 */
	private void exit() {
		// Cleared before finish so that task callbacks arriving afterwards skip all UI work.
		mRunning = false;
		if (null != mDialogProgress && mDialogProgress.isShowing()) {
			mDialogProgress.dismiss();
		}
		
		finish();
	}
	
	@Override
	public void onBackPressed() {
		exit();
	}
	
	@Override
	protected void onDestroy() {
		Log.i(TAG, "onDestroy");
		// Also cleared here for ways of leaving that do not go through exit().
		mRunning = false;
		super.onDestroy();
	}

	private void initView() {
		
		// Fills every @ViewInject field; any use of those fields before this line would find them
		// null.
		ViewUtils.inject(ActivityImageShow.this);
		
		mBack.setOnClickListener(mOnClickListener);
		mCollect.setOnClickListener(mOnClickListener);
		mShare.setOnClickListener(mOnClickListener);
		mComment.setOnClickListener(mOnClickListener);
		
		mDownload.setVisibility(View.GONE);
		
		mImgPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int position) {
				// 设置页面描述
				mText.setText((position + 1) + "/" + mListUrl.size() 
						+ "    " + getTextOfPos(position));
			}
		});
	}

	private void initViewPager(int index) {
		// A null or empty list leaves the pager without an adapter.
		if (null != mListUrl && mListUrl.size() > 0) {
			
			if (index >= mListUrl.size() || index < 0) index = 0; 
			// The adapter is built on the list object itself, so mListUrl must not be changed
			// afterwards without setting a new adapter.
			mAdapter = new ImagePagerAdapter(this.getApplicationContext(), mListUrl);
			mImgPager.setAdapter(mAdapter);
			// The boolean asks ViewPager for a smooth scroll to the start page.
			mImgPager.setCurrentItem(index, true);
		} else {
			Log.e(TAG, "initViewPager, imgsUrl == null");
		}
	}
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// 返回
			case R.id.back:
				exit();

				break;
			// 分享
			case R.id.share:
				 // Share, collect and comment read mMediaBean; these buttons are shown only when
				 // it was set.
				 ShareUtil.ShowShare(ActivityImageShow.this,
						 mMediaBean.getDesc(),
						 mMediaBean.getShareUrl(),
						 mMediaBean.getImgMiddleUrl(),
						 mMediaBean.getTitle());
				break;
			// 收藏
			case R.id.collect:
				// Toggles collection: with no stored row it saves a new one built from the media
				// fields and shows the collected icon; otherwise it deletes the row and shows the
				// uncollected icon.
				if (mMediaBean != null && !TextUtils.isEmpty(mMediaBean.getId())) {
					try {
						XutilsBeanCms cBean = DbXutilsManager.getInstance()
								.getDbUtilsCmsCollect().findById(XutilsBeanCms.class,
										mMediaBean.getId());
						if (null == cBean) {
							XutilsBeanCms cBean1 = new XutilsBeanCms(
									mMediaBean.getId(), 
									mMediaBean.getType(), 
									mMediaBean.getTitle(), 
									mMediaBean.getDesc(), 
									mMediaBean.getColumnId(),
									mMediaBean.getImgSmallUrl(), 
									mMediaBean.getCreateTime(), 
									mMediaBean.getClickCount());
							DbXutilsManager.getInstance().getDbUtilsCmsCollect()
									.save(cBean1);
							mCollect.setImageResource(R.drawable.collected);
							SWToast.getToast().toast(R.string.brarefen_collect_add, Toast.LENGTH_SHORT);
						} else {
							mCollect.setImageResource(R.drawable.uncollect);
							DbXutilsManager.getInstance().getDbUtilsCmsCollect().delete(cBean);
							SWToast.getToast().toast(R.string.brarefen_collect_cancel, Toast.LENGTH_SHORT);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				break;
			// 评论 
			case R.id.comment: 
				// The comment screen receives only the media id, under the key "mediaId".
				Intent intent = new Intent(ActivityImageShow.this, ActivityCommentArticle.class);
				intent.putExtra("mediaId", mMediaBean.getId());
				startActivity(intent);
				overridePendingTransition(R.animator.slide_in_right,
						R.animator.slide_out_left);
				break;

			default:
				break;
			}
		}

	};
	
}
