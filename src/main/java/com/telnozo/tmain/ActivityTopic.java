/*
 * Shows the media items of one topic passed in the intent, under a full-width header image, with a
 * button to share the topic itself. onCreate reads the topic, fills the list from a cache through
 * loadFlash, then calls tryGetMedias to fetch page 0. The scroll listener calls it again when the
 * list end comes into view. doneList appends each page that matches mPageIndex and then advances
 * the index. mGetting keeps one fetch in flight, mHasMore stops paging after a short page, and
 * mRunning makes late callbacks do nothing once the screen closes. Tapping a row opens a screen
 * chosen by the item's type.
 */
package com.telnozo.tmain;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.base.sharesdk.ShareUtil;
import com.base.util.ActivityBase;
import com.base.util.BitmapHelp;
import com.base.util.SWToast;
import com.brarefen.news.adapter.NewsAdapter;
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

public class ActivityTopic extends ActivityBase
{
	/**
	 * Intent extra key for the topic MediaBean; onCreate finishes at once when it is absent, and a
	 * nested topic row reopens this activity with the same key.
	 */
	public static final String MEDIABEAN = "mediabean";
	private static final String TAG = "ActivityTopic";
	/**
	 * A page holding exactly this many items means more may follow; any shorter page ends paging.
	 */
	private static final int PAGESIZE = 50;
	
	@ViewInject(R.id.progress_line)
	private ProgressLine mProgressLine;

	/**
	 * Set false by exit and onDestroy; both async callbacks check it first, so they do not touch
	 * views of a closing screen.
	 */
	private boolean mRunning = true;
	
	@ViewInject(R.id.back)
	private View mBack = null;
	@ViewInject(R.id.share)
	private View mShare = null;
	
	@ViewInject(R.id.title)
	private TextView mTitle = null;
	
	@ViewInject(R.id.listview)
	private ListView mListView = null;

	@ViewInject(R.id.nodata)
	private TextView mNodata = null;

	private boolean mHasMore = true;
	private boolean mGetting = false;
	/**
	 * Index of the next page to request; it moves on only when the response for this same index
	 * arrives.
	 */
	private int mPageIndex = 0;
	private MediaBean mMediaBean = null;
	
	private ArrayList<MediaBean> mList = new ArrayList<MediaBean>();
	
	private BitmapDisplayConfig mDisplayConfig = new BitmapDisplayConfig();
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
				case R.id.share:
				{
					// Shares the topic itself from mMediaBean, not a row item.
					ShareUtil.ShowShare(ActivityTopic.this, mMediaBean.getDesc(), mMediaBean.getShareUrl(), mMediaBean.getImgMiddleUrl(), mMediaBean.getTitle());
					break;
				}
				case R.id.comment:
				{
					int position = (Integer)v.getTag();
					if (position < mList.size())
					{
						MediaBean media = mList.get(position);
						Intent intent = new Intent(ActivityTopic.this, ActivityCommentArticle.class);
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
						Intent intent = new Intent(ActivityTopic.this, ActivityPlayer.class);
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
	 * getItem and getItemId return placeholders; the item click handler reads mList directly
	 * instead.
	 */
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
			// A position outside mList returns convertView unbound, which is null for a fresh row.
			if ((position >= 0) && (position < mList.size()))
			{
				ItemHolder iholder = null;
				if (convertView == null)
				{
					// Each inflated row gets its holder injected once and stored as the row's tag,
					// so recycled rows skip the view lookups.
					convertView = LayoutInflater.from(ActivityTopic.this).inflate(R.layout.news_list_item, null);
					iholder = new ItemHolder();
					ViewUtils.inject(iholder, convertView);
					convertView.setTag(iholder);
				}
				else
				{
					iholder = (ItemHolder)convertView.getTag();
				}
				
				MediaBean news = mList.get(position);
				if (null != news)
				{
					iholder.title.setText(news.getTitle());
					iholder.desc.setText(news.getDesc());
					iholder.browse.setText(NewsAdapter.checkClickCount(news.getCommentCount())+getResources().getString(R.string.brarefen_gentie));
					
					// Loads the thumbnail asynchronously; mDisplayConfig caps the decoded size at
					// the list image dimensions and shows the default drawable while loading or on
					// failure.
					BitmapHelp.getBitmapUtils(getApplicationContext()).display(iholder.image, news.getImgSmallUrl(), mDisplayConfig);
				}
			}
			
			return convertView;
		}
	};
	
	class ItemHolder
	{
		@ViewInject(R.id.title)
		TextView title;
		
		@ViewInject(R.id.desc)
		TextView desc;
		
		@ViewInject(R.id.image)
		ImageView image;
		
		@ViewInject(R.id.browse)
		TextView browse;
	}

	private MediaAsyncTaskDoneListener mListener = new MediaAsyncTaskDoneListener()
	{
		@Override
		public void doneList(MediaListBean mediaList, MediaTask task)
		{
			if (!mRunning)
			{
				return;
			}
			
			// A null result means the fetch failed; mPageIndex is unchanged, so the next scroll
			// retries the same page.
			if (mediaList == null)
			{
				mNodata.setText(R.string.brarefen_data_fail);
				mNodata.setVisibility(View.VISIBLE);
			}
			else
			{
				// Responses for any other page are ignored, e.g. with mPageIndex 2, a late result
				// for page 1 changes nothing except clearing mGetting below.
				if (mPageIndex == mediaList.getPageIndex())
				{
					// E.g. 50 items keeps mHasMore true; 37 items or a null list sets it false and
					// scrolling stops fetching.
					if ((null != mediaList.getList()) && (mediaList.getList().size() == PAGESIZE))
					{
						mHasMore = true;
					}
					else
					{
						mHasMore = false;
					}
					
					if ((null != mediaList.getList()) && (mediaList.getList().size() > 0))
					{
						// A non-empty page 0 replaces the cached items from loadFlash; an empty
						// page 0 leaves the cache on screen.
						if (mPageIndex == 0)
						{
							mList.clear();
						}
						mList.addAll(mediaList.getList());
					}
					
					// Advances even for an empty page, which also has ended paging through
					// mHasMore.
					mPageIndex++;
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
			
			// Reached on every path past the mRunning check, so a failure or ignored page still
			// frees tryGetMedias for the next request.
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
		setContentView(R.layout.topic);
		ViewUtils.inject(this);
		
		mDisplayConfig.setBitmapMaxSize(new BitmapSize(getResources().getDimensionPixelSize(R.dimen.brarefen_news_list_imgwidth), getResources().getDimensionPixelSize(R.dimen.brarefen_news_list_imgheight)));
		mDisplayConfig.setLoadingDrawable(getResources().getDrawable(R.drawable.home_default));
		mDisplayConfig.setLoadFailedDrawable(getResources().getDrawable(R.drawable.home_default));
		
		mMediaBean = (MediaBean)getIntent().getSerializableExtra(MEDIABEAN);
		if (null == mMediaBean)
		{
			Log.e(TAG, "null == mMediaBean");
			finish();
			return;
		}
		
		mTitle.setText(mMediaBean.getTitle());
		mNodata.setVisibility(View.GONE);

		mShare.setOnClickListener(mOnClickListener);
		mBack.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				exit();
			}
		});
		
		// Footer spacer half the divider's height, drawn with the divider drawable, e.g. a 2 px
		// divider gives a 1 px footer.
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mListView.getDividerHeight()/2);
		View v = new View(this);
		v.setBackgroundDrawable(mListView.getDivider());
		v.setLayoutParams(params);
		mListView.addFooterView(v);
		
		ImageView image = new ImageView(this);
		image.setScaleType(ImageView.ScaleType.FIT_XY);
		int w = getResources().getDisplayMetrics().widthPixels;
		// Header is screen width by width*35/64, e.g. 1080 px wide gives 1080*35/64 = 590 px high;
		// its display config caps the bitmap at that size.
		params = new AbsListView.LayoutParams(w, w*35/64);
		BitmapDisplayConfig displayConfig = new BitmapDisplayConfig();
		displayConfig.setBitmapMaxSize(new BitmapSize(params.width, params.height));
		displayConfig.setLoadingDrawable(getResources().getDrawable(R.drawable.home_default));
		displayConfig.setLoadFailedDrawable(getResources().getDrawable(R.drawable.home_default));
		image.setLayoutParams(params);
		// The header takes list position 0, so onItemClick shifts positions down by one to index
		// mList.
		mListView.addHeaderView(image);
		
		mListView.setAdapter(mAdapter);
		
		mProgressLine.setVisibility(View.GONE);

		// Cached items show first while page 0 loads; page 0 then replaces them in doneList.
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
				// totalItemCount includes the header and footer; onScroll fires repeatedly, and
				// mGetting in tryGetMedias keeps this from starting duplicate fetches.
				if (mHasMore && (firstVisibleItem + visibleItemCount >= totalItemCount))
				{
					tryGetMedias();
				}
			}
		});
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Tapping the header gives -1, clamped to 0, which opens the first item; the
				// footer gives mList.size() and fails the bounds check.
				int itemPosition = position - 1;
				if (itemPosition < 0)
				{
					itemPosition = 0;
				}
				
				Log.i(TAG, "onItemClick, position = " + itemPosition);
				
				if ((itemPosition) < mList.size())
				{
					MediaBean media = mList.get(itemPosition);
					
					Intent intent = null;
					// Types without a case leave intent null and nothing opens.
					switch (media.getType())
					{
						case MediaBean.TYPE_ARTICLE:
						{
							intent = new Intent(ActivityTopic.this, ActivityDetail.class);
							intent.putExtra("mediaBean", media);
							break;
						}
						case MediaBean.TYPE_VIDEO:
						{
							intent = new Intent(ActivityTopic.this, ActivityPlayer.class);
							intent.putExtra("mediabean", media);
							break;
						}
						case MediaBean.TYPE_PICTURES:
						{
							intent = new Intent(ActivityTopic.this, ActivityImageShow.class);
							intent.putExtra("mediabean", media);
							break;
						}
						case MediaBean.TYPE_TOPIC:
						{
							intent = new Intent(ActivityTopic.this, ActivityTopic.class);
							intent.putExtra("mediabean", media);
							break;
						}
						default:
						{
							break;
						}
					}
					
					if (intent != null)
					{
						startActivity(intent);
						overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
					}
				}
			}
		});
		
		BitmapHelp.getBitmapUtils(getApplicationContext()).display(image, mMediaBean.getImgBigUrl(), displayConfig);
	}

	/**
	 * Reads the topic's cached list through MediaManager and replaces mList only when it is
	 * non-empty.
	 */
	private void loadFlash()
	{
		MediaListBean list = MediaManager.getTopicFlash(mMediaBean.getId());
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
	 * Clears mRunning before finishing so a fetch still in flight is dropped when it completes.
	 */
	private void exit()
	{
		mRunning = false;
		finish();
	}
	
	/**
	 * While a fetch is running, only the progress line is shown again; otherwise a MediaTask
	 * requests page mPageIndex of PAGESIZE items for the topic id, and doneList clears mGetting.
	 */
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
				MediaTask mediaTask = new MediaTask(mListener, mMediaBean.getId(), mPageIndex, PAGESIZE);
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
		mRunning = false;
		super.onDestroy();
	}
}
