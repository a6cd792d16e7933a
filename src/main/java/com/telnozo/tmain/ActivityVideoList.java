/*
 * Shows a paged list of videos for a column whose id and title arrive as intent extras. Each row
 * has play, share and comment buttons whose tags hold the row position, all routed to
 * mOnClickListener. onCreate sizes the images, shows cached items through loadFlash, and fetches
 * page 0; scrolling to the end fetches the next page while mHasMore holds. doneList appends pages
 * that match mPageIndex, mGetting keeps one fetch in flight, and mRunning drops callbacks after
 * the screen closes. Row 0 skips rebinding for two seconds after its first bind.
 */
package com.telnozo.tmain;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.base.sharesdk.ShareUtil;
import com.base.util.ActivityBase;
import com.base.util.BitmapHelp;
import com.base.util.SWToast;
import com.brarefen.news.view.ProgressLine;
import com.telnozo.cms.media.MediaAsyncTaskDoneListener;
import com.telnozo.cms.media.MediaBean;
import com.telnozo.cms.media.MediaListBean;
import com.telnozo.cms.media.MediaManager;
import com.telnozo.cms.media.MediaTask;
import com.telnozo.quanzhou.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.core.BitmapSize;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

public class ActivityVideoList extends ActivityBase
{
	/**
	 * Intent extra keys; a missing column id becomes 0 in onCreate.
	 */
	public static final String COLUMN_ID = "columnId";
	public static final String COLUMN_TITLE = "title";
	
	private static final String TAG = "ActivityVideoList";
	private static final int PAGESIZE = 50;
	
	@ViewInject(R.id.progress_line)
	private ProgressLine mProgressLine;

	private boolean mRunning = true;
	
	@ViewInject(R.id.back)
	private View mBack = null;
	
	@ViewInject(R.id.title)
	private TextView mTitle = null;
	
	@ViewInject(R.id.listview)
	private ListView mListView = null;

	@ViewInject(R.id.nodata)
	private TextView mNodata = null;

	private boolean mHasMore = true;
	private boolean mGetting = false;
	private int mPageIndex = 0;
	private int mColumnId = 0;
	
	private ArrayList<MediaBean> mList = new ArrayList<MediaBean>();
	
	/**
	 * Sized in onCreate to the screen width by 3/5 of it; getView also sizes each row image from
	 * it, so it must be set before the adapter binds rows.
	 */
	BitmapDisplayConfig mDisplayConfig = new BitmapDisplayConfig();
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
				case R.id.share:
				{
					// The tag is the row position set in getView; this list has no header, so it
					// indexes mList directly.
					int position = (Integer)v.getTag();
					if (position < mList.size())
					{
						MediaBean media = mList.get(position);
						ShareUtil.ShowShare(ActivityVideoList.this, media.getDesc(), media.getShareUrl(), media.getImgMiddleUrl(), media.getTitle());
					}
					break;
				}
				case R.id.comment:
				{
					int position = (Integer)v.getTag();
					if (position < mList.size())
					{
						MediaBean media = mList.get(position);
						Intent intent = new Intent(ActivityVideoList.this, ActivityCommentArticle.class);
						intent.putExtra("mediaId", media.getId());
						startActivity(intent);
						overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
					}
					break;
				}
				case R.id.play:
				{
					int position = (Integer)v.getTag();
					if (position < mList.size())
					{
						MediaBean media = mList.get(position);
						Intent intent = new Intent(ActivityVideoList.this, ActivityPlayer.class);
						intent.putExtra("mediabean", media);
						startActivity(intent);
						overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
					}
					break;
				}
				default:
					break;
			}
		}
	};
	
	/**
	 * Cached child views of a row, injected once per inflated row and kept as the row's tag.
	 */
	private class ItemHolder
	{
		@ViewInject(R.id.image)
		ImageView image = null;
		
		@ViewInject(R.id.text)
		TextView text = null;
		
		@ViewInject(R.id.play)
		View play = null;
		@ViewInject(R.id.share)
		View share = null;
		@ViewInject(R.id.comment)
		View comment = null;
	}
	
	private BaseAdapter mAdapter = new BaseAdapter()
	{
		@Override
		public int getCount()
		{
			return mList.size();
		}
		
		@Override
		public Object getItem(int position)
		{
			return null;
		}
		
		@Override
		public long getItemId(int position)
		{
			return 0;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			if ((position >= 0) && (position < mList.size()))
			{
				ItemHolder iholder = null;
				if (null == convertView)
				{
					convertView = LayoutInflater.from(ActivityVideoList.this).inflate(R.layout.video_media_item, null);
					iholder = new ItemHolder();
					ViewUtils.inject(iholder, convertView);

					// Fixes each row image to the display size, e.g. 1080 px screen width gives
					// 1080 by 648.
					ViewGroup.LayoutParams params = iholder.image.getLayoutParams();
					params.height = mDisplayConfig.getBitmapMaxSize().getHeight();
					params.width = mDisplayConfig.getBitmapMaxSize().getWidth();
					iholder.image.setLayoutParams(params);

					// Listeners are attached once per inflated row; the position tags refreshed on
					// each bind tell them which item was tapped.
					iholder.play.setOnClickListener(mOnClickListener);
					iholder.share.setOnClickListener(mOnClickListener);
					iholder.comment.setOnClickListener(mOnClickListener);
					
					convertView.setTag(iholder);
				}
				else
				{
					iholder = (ItemHolder)convertView.getTag();
				}

				// Within 2 seconds of the first bind, row 0 is returned without rebinding
				if (position == 0)
				{
					// The start time is stored on the parent only once, so the 2 second window
					// never restarts. Only a row already bound to item 0 (text's tag) is returned
					// early; a new row or a new item 0 is bound.
					if (parent.getTag(R.id.image) != null)
					{
						long flashTime = (Long)parent.getTag(R.id.image);
						// E.g. first bind at t=1000 ms stores 1000; a rebind of the same bean at
						// t=2500 returns early, and at t=3000 it rebinds. The bean is compared by
						// reference.
						if (System.currentTimeMillis() - flashTime < 2000 && iholder.text.getTag() == mList.get(0))
						{
							return convertView;
						}
					}
					else
					{
						parent.setTag(R.id.image, System.currentTimeMillis());
					}
				}
				
				// Retagged on every bind so a recycled row reports its new position.
				iholder.play.setTag(position);
				iholder.share.setTag(position);
				iholder.comment.setTag(position);
				
				MediaBean media = mList.get(position);
				// The bound bean, read by the row-0 check above.
				iholder.text.setTag(media);
				iholder.text.setText(media.getTitle());
				BitmapHelp.getBitmapUtils(getApplicationContext()).display(iholder.image, media.getImgBigUrl(), mDisplayConfig);
			}
			
			return convertView;
		}
	};
	
	private MediaAsyncTaskDoneListener mListener = new MediaAsyncTaskDoneListener()
	{
		@Override
		public void doneList(MediaListBean mediaList, MediaTask task)
		{
			if (!mRunning)
			{
				return;
			}
			
			if (mediaList == null)
			{
				mNodata.setText(R.string.brarefen_data_fail);
				mNodata.setVisibility(View.VISIBLE);
			}
			else
			{
				if (mPageIndex == mediaList.getPageIndex())
				{
					// Advances as soon as the page matches, even when its list is null or empty.
					mPageIndex++;
					
					if ((null != mediaList.getList()) && (mediaList.getList().size() == PAGESIZE))
					{
						mHasMore = true;
					}
					else
					{
						mHasMore = false;
					}
					
					// A null list adds nothing, and a short or empty list has already set mHasMore
					// false.
					if (null != mediaList.getList())
					{
						// the first page replaces the cached items shown by loadFlash
						if ((mediaList.getPageIndex() == 0) && (mediaList.getList().size() > 0))
						{
							mList.clear();
						}
						mList.addAll(mediaList.getList());
					}
					
					mAdapter.notifyDataSetChanged();
					if (mList.size() > 0)
					{
						mNodata.setVisibility(View.GONE);
					}
					else
					{
						mNodata.setText(R.string.brarefen_data_nodata);
						mNodata.setVisibility(View.VISIBLE);
					}
				}
			}
			
			mProgressLine.setVisibility(View.GONE);
			mGetting = false;
		}

		@Override
		public void doneDetail(MediaBean media)
		{
			if (!mRunning)
			{
				return;
			}
			
			mProgressLine.setVisibility(View.GONE);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		Log.i(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_list);
		ViewUtils.inject(this);
		
		int w = getResources().getDisplayMetrics().widthPixels;
		// E.g. 1080 px width gives a 1080 by 648 maximum bitmap.
		mDisplayConfig.setBitmapMaxSize(new BitmapSize(w, w*3/5));
		mDisplayConfig.setLoadingDrawable(getResources().getDrawable(R.drawable.home_default));
		mDisplayConfig.setLoadFailedDrawable(getResources().getDrawable(R.drawable.home_default));
		
		mColumnId = getIntent().getIntExtra(COLUMN_ID, 0);
		
		mTitle.setText(getIntent().getStringExtra(COLUMN_TITLE));
		mNodata.setVisibility(View.GONE);

		mBack.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				exit();
			}
		});
		
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mListView.getDividerHeight()/2);
		View v = new View(this);
		v.setBackgroundDrawable(mListView.getDivider());
		v.setLayoutParams(params);
		// Footer spacer half the divider's height, drawn with the divider drawable.
		mListView.addFooterView(v);
		mListView.setAdapter(mAdapter);
		
		mProgressLine.setVisibility(View.GONE);

		// Cached items show first; a non-empty page 0 replaces them in doneList.
		loadFlash();
		tryGetMedias();
		mListView.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
				// totalItemCount includes the footer; mGetting in tryGetMedias prevents duplicate
				// fetches from repeated onScroll calls.
				if (mHasMore && (firstVisibleItem + visibleItemCount >= totalItemCount))
				{
					tryGetMedias();
				}
			}
		});
	}

	private void loadFlash()
	{
		// Reads the cached list for the column and replaces mList only when it is non-empty.
		MediaListBean list = MediaManager.getMediasFlash(mColumnId, -1, -1);
		if ((null != list) && (null != list.getList()) && (list.getList().size() > 0))
		{
			mList.clear();
			mList.addAll(list.getList());
			if (null != mAdapter)
			{
				mAdapter.notifyDataSetChanged();
			}
		}
	}
	
	@Override
	public void onBackPressed()
	{
		exit();
	}
	
	/**
	 * Clears mRunning before finishing so a pending fetch result is ignored.
	 */
	private void exit()
	{
		mRunning = false;
		finish();
	}
	
	private void tryGetMedias()
	{
		if (mHasMore)
		{
			mNodata.setVisibility(View.GONE);
			if (mGetting)
			{
				mProgressLine.setVisibility(View.VISIBLE);
			}
			else
			{
				mGetting = true;
				mProgressLine.setVisibility(View.VISIBLE);
				// Requests page mPageIndex of PAGESIZE items for the column; doneList clears
				// mGetting.
				MediaTask mediaTask = new MediaTask(mListener, mColumnId, -1, -1, null, null, mPageIndex, PAGESIZE);
				mediaTask.execute("");
			}
		}
		else
		{
			SWToast.getToast().toast(R.string.brarefen_data_over, Toast.LENGTH_LONG);
		}
	}
	
	@Override
	protected void onDestroy()
	{
		Log.i(TAG, "onDestroy");
		// Any fetch still running after this finds mRunning false and returns without touching
		// views.
		mRunning = false;
		super.onDestroy();
	}
}
