/*
 * Shows one column's media feed as a pull-to-refresh list under an image slideshow header, loads
 * pages in the background and opens a screen chosen by each item's type. onCreate reads the column
 * id, type and index from the arguments, fills the list and slides from cached data, and starts
 * the slide and first-page requests before any view exists. onCreateView builds the views once and
 * binds them to the lists already held. Every reply reaches mListener, which adds or replaces list
 * pages, rebuilds the slides and ends the refresh once both request flags are clear.
 */
package com.brarefen.news.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.base.util.BitmapHelp;
import com.base.util.CustomBitmapLoadCallBack;
import com.base.widget.RefreshableView;
import com.brarefen.news.adapter.NewsAdapter;
import com.brarefen.news.view.ProgressLine;
import com.telnozo.cms.column.ColumnBean;
import com.telnozo.cms.media.MediaAsyncTaskDoneListener;
import com.telnozo.cms.media.MediaBean;
import com.telnozo.cms.media.MediaListBean;
import com.telnozo.cms.media.MediaManager;
import com.telnozo.cms.media.MediaTask;
import com.telnozo.quanzhou.R;
import com.telnozo.tmain.ActivityDetail;
import com.telnozo.tmain.ActivityImageShow;
import com.telnozo.tmain.ActivityPlayer;
import com.telnozo.tmain.ActivityTopic;
import com.telnozo.tmain.ImageSlide;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

import java.util.ArrayList;

/***
 * 首页动态Fragment
 *
 */
public class NewsFragment extends Fragment {
	// 参数键
	public static final String COLUMN_ID = "columnId";
	public static final String TYPE = "type";
	public static final String INDEX = "index";
	public static final String TITLE = "title";

	private static final String TAG = "NewsFragment";
	/**
	 * Used both as the requested page size and as the full-page test: a reply with exactly 50
	 * items means more may follow.
	 */
	private static final int PAGESIZE = 50;
	private RefreshableView mRefreshableView;// 自定义下拉刷新view
	private ListView mListView;
	private ProgressLine mProgressLine;// 进度滚动条
	private NewsAdapter mAdapter;// listview adapter
	private Activity mActivity;
	private GridView mGridView;
	/**
	 * Shared with NewsAdapter, so changes here show only after notifyDataSetChanged.
	 */
	private ArrayList<MediaBean> mList = new ArrayList<MediaBean>();
	private TextView mNodata = null;
	private ArrayList<ColumnBean> mColumnList = null;

	private class ItemHolder {
		ImageView image;
		TextView text;
	}

	BitmapDisplayConfig mDisplayConfig = new BitmapDisplayConfig();

	private boolean mHasMore = true;// 是否有更多
	/**
	 * Keeps list requests from overlapping; tryRefresh(true) clears it to start over.
	 */
	private boolean mGetting = false;// 请求获取栏目数据中
	/**
	 * Next page to request, also compared with each reply's page index.
	 */
	private int mPageIndex = 0;
	private int mType = -1;
	private int mColumnId = -1;
	/**
	 * -1 means unset; this id and mAreaId go into every request as filters.
	 */
	private int mHangyeId = -1;
	private int mAreaId = -1;
	private int mIndex = 0;
	/**
	 * True from onCreate until onDestroy; replies arriving after that are dropped.
	 */
	private boolean mRunning = false;

	// 幻灯片
	private ImageSlide mImageSlide = null;
	private boolean mGettingSlides = false;// 正在获取幻灯片
	/**
	 * Parallel to mImageUriList and mMediaList: one index is one slide.
	 */
	private ArrayList<String> mTitleList = new ArrayList<String>();
	private ArrayList<String> mImageUriList = new ArrayList<String>();
	private ArrayList<MediaBean> mMediaList = new ArrayList<MediaBean>();
	private ViewPager mViewPager = null;

	private View mMainView = null;

	/**
	 * -1 means none; holds the time a refresh finished before the view existed, handed to the
	 * RefreshableView once it is built.
	 */
	private long mRefreshUtcMs = -1;// 上次刷新时间
	/**
	 * Time of the last failed reply; -1 means none. onScroll uses it to pause loading.
	 */
	private long mErrorUtcMs = -1;// 上次失败时间
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Bundle args = getArguments();
		// Without arguments the column id and type fall back to -1 and the index to 0.
		mColumnId = args != null ? args.getInt(COLUMN_ID, -1) : -1;
		mType = args != null ? args.getInt(TYPE, -1) : -1;
		mIndex = args != null ? args.getInt(INDEX, 0) : 0;

		String s = args != null ? args.getString(TITLE) : "";
		Log.i(TAG, "onCreate,mColumnId = " + mColumnId + ", mIndex = " + mIndex
				+ ", mType = " + mType + ", mTitle = " + s);
		mRunning = true;
		// Runs before any view exists, so cached data only fill mList and the slide lists;
		// onCreateView binds them later.
		initData();
		super.onCreate(savedInstanceState);
	}

	/**
	 * 设置幻灯片所在的ViewPager
	 */
	public void setViewPager(ViewPager viewpager) {
		// Read only in onCreateView, so it must be set before the first view is built to reach
		// ImageSlide.
		this.mViewPager = viewpager;
	}

	@Override
	public void onAttach(Activity activity) {
		Log.i(TAG, "onAttach");
		mActivity = activity;
		super.onAttach(activity);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		Log.i(TAG, "setUserVisibleHint");
		if (mRunning) {

		}

		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, Bundle savedInstanceState) {
		Log.i(TAG, "onCreateView");

		// The view is built once and reused when the fragment's view is recreated, so listeners
		// and the header are not added twice.
		if (mMainView == null) {
			// 界面初始化
			mMainView = LayoutInflater.from(getActivity()).inflate(
					R.layout.news_fragment, null);
			mRefreshableView = (RefreshableView) mMainView
					.findViewById(R.id.refreshable_view);
			mRefreshableView.setOnRefreshListener(
					new RefreshableView.PullToRefreshListener() {
						@Override
						public void onRefresh() {
							// Forced, so a pull restarts the list request even while one is
							// pending.
							tryRefresh(true);
						}
					}, mIndex);
			// Set when loading finished before this view existed.
			if (mRefreshUtcMs != -1) {
				mRefreshableView.setRefreshUtcMs(mRefreshUtcMs);
			}
			mListView = (ListView) mMainView
					.findViewById(R.id.listview);

			mProgressLine = (ProgressLine) mMainView
					.findViewById(R.id.progress_line);
			mNodata = (TextView) mMainView.findViewById(R.id.nodata);
			mGridView = (GridView) mMainView
					.findViewById(com.base.emoji.R.id.gridview);

			// 幻灯片

			View slideView = LayoutInflater.from(getActivity()).inflate(
					R.layout.imageslide, null);
			mImageSlide = new ImageSlide(slideView);
			mImageSlide.addViewGroup(mListView);
			mImageSlide.addViewGroup(mViewPager);

			// Shows slides parsed from cache in onCreate, or hides the header if there are none.
			setSlides();

			// The header takes adapter position 0, so clicks are offset by one and totalItemCount
			// includes it.
			mListView.addHeaderView(slideView);
			mImageSlide.initSize();
			mRefreshableView.setVisibility(View.VISIBLE);
			mGridView.setVisibility(View.GONE);
			// 列表界面
			mAdapter = new NewsAdapter(mActivity, mList);
			mListView.setAdapter(mAdapter);
			mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {

				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					if (mHasMore) {
						// Example: 50 items plus the header give 51; with item 41 first and 10
						// visible, 41 + 10 = 51 reaches the end and the next page is requested.
						if (firstVisibleItem + visibleItemCount >= totalItemCount
								&& totalItemCount > 0) {// ListView 滑到底部
							// With mErrorUtcMs at -1 the difference is huge, so loading goes
							// ahead; after a failure it waits 5 seconds.
							if (System.currentTimeMillis() - mErrorUtcMs > 5 * 1000) {// 获取更多，
								// 错误之后，停几秒再获取
								tryGetMedias();
							}
						}
					}
				}
			});

			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// A click on the header gives -1, which is clamped to 0 and opens the first
					// list item.
					position -= 1;// -1 是因 头部的幻灯片
					if (position < 0) {
						position = 0;
					}
					Log.i(TAG, "onItemClick, position = " + position);
					MediaBean bean = mAdapter.getItem(position);
					if (bean == null) {
						Log.e(TAG, "bean == null");
					} else {
						Intent intent = null;
						// Type 1 passes the bean under "mediaBean" and types 2 to 4 under
						// "mediabean"; any other type leaves intent null and nothing opens.
						switch (bean.getType()) {
						case 2:// 视频
							intent = new Intent(mActivity, ActivityPlayer.class);
							intent.putExtra("mediabean", bean);
							break;
						case 3:// 图片
							intent = new Intent(mActivity,
									ActivityImageShow.class);
							intent.putExtra("mediabean", bean);
							break;
						case 4:// 专题
							intent = new Intent(mActivity, ActivityTopic.class);
							intent.putExtra("mediabean", bean);
							break;
						case 1:// 图文
							intent = new Intent(mActivity,
									ActivityDetail.class);
							intent.putExtra("mediaBean", bean);
							break;
						}
						if (intent != null) {
							startActivity(intent);
							mActivity.overridePendingTransition(
									R.animator.slide_in_right,
									R.animator.slide_out_left);
						}
					}
				}
			});
		}

		return mMainView;
	}

	/**
	 * Reloads slides and list from page 0. Unforced, it does nothing while a request is pending;
	 * forced, it starts over at once and a pending reply for another page is then dropped.
	 */
	private boolean tryRefresh(boolean force) {
		if (!force && (mGetting || mGettingSlides)) {
			return false;
		}
		mPageIndex = 0;
		mHasMore = true;
		// Lets tryGetMedias send page 0 even while an older list request is still out.
		mGetting = false;
		tryGetSlides();
		tryGetMedias();
		return true;
	}

	public void initData() {
		// Cached data are shown first, then the network refresh replaces them.
		loadFlash();
		tryRefresh(true);
	}

	private void loadFlash() {
		MediaListBean slidesbean = MediaManager.getSlidesFlash(mColumnId,
				mHangyeId, mAreaId);
		if (slidesbean != null && slidesbean.getList() != null
				&& slidesbean.getList().size() > 0) {
			// Slides are replaced only when the cache holds at least one.
			parseSlides(slidesbean.getList());
			setSlides();
		}

		MediaListBean listbean = MediaManager.getMediasFlash(mColumnId,
				mHangyeId, mAreaId);
		if (listbean != null && listbean.getList() != null
				&& listbean.getList().size() > 0) {
			// 缓存中有
			mList.clear();
			mList.addAll(listbean.getList());
			// Null when called from onCreate; onCreateView later gives the adapter the filled
			// mList.
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	public void tryRefresh() {
		tryRefresh(false);
	}

	// 显示进度
	private void showprogress(boolean isshow) {
		if (mProgressLine != null) {
			// The line appears only when the list already has items, so an empty first load shows
			// none.
			if (isshow && mList.size() > 0) {
				mProgressLine.setVisibility(View.VISIBLE);
			} else {
				mProgressLine.setVisibility(View.GONE);
			}
		}
	}

	private void tryGetSlides() {
		// Unlike the list request, a pending slide request is not restarted even by a forced
		// refresh; its reply serves the refresh.
		if (mGettingSlides) {
			return;
		}
		mGettingSlides = true;
		// The reply reaches mListener, which tells slides from list pages by task.target.
		MediaTask.slides(mListener, mColumnId, mHangyeId, mAreaId).execute("");
	}

	// 获取下一页（mPageIndex），已在获取或没有更多时不发请求
	private void tryGetMedias() {
		if (!mHasMore || mGetting) {
			return;
		}
		mGetting = true;
		showprogress(true);
		new MediaTask(mListener, mColumnId, mHangyeId, mAreaId, null, null,
				mPageIndex, PAGESIZE).execute("");
	}
	
	private void parseSlides(ArrayList<MediaBean> lists){
		// Null or empty input keeps the previous slides.
		if (lists != null && lists.size() > 0) {
			ArrayList<MediaBean> list = new ArrayList<MediaBean>();
			ArrayList<String> listTitle = new ArrayList<String>();
			ArrayList<String> listImg = new ArrayList<String>();
			for (MediaBean tMediaBean : lists) {
				// Items without a big image are skipped in all three lists, keeping them aligned:
				// of items A, B (no image), C, slides become A and C.
				if (TextUtils.isEmpty(tMediaBean.getImgBigUrl())) {
					continue;
				}
				list.add(tMediaBean);
				listImg.add(tMediaBean.getImgBigUrl());
				listTitle.add(tMediaBean.getTitle());
			}
			mMediaList = list;
			mTitleList = listTitle;
			mImageUriList = listImg;
		}
	}

	private void setSlides() {
		if (mImageSlide != null) {
			// mTitleList has one entry per slide, so an empty list means no slide passed the image
			// filter.
			if (mTitleList.size() > 0) {
				mImageSlide.getMainView().setVisibility(View.VISIBLE);
				mImageSlide.setImageUriList(mMediaList, mTitleList,
						mImageUriList);
			} else {
				mImageSlide.getMainView().setVisibility(View.GONE);
				mImageSlide.clearUriList();
			}
		}
	}

	public void setAreaId(int aAreaId) {
		// Negative ids and the current id are ignored; any other id reloads from page 0 with the
		// new filter.
		if (aAreaId > -1) {
			if (aAreaId != mAreaId) {
				mAreaId = aAreaId;
				tryRefresh(true);
			}
		}
	}

	public int getAreaId() {
		return mAreaId;
	}

	public int getType() {
		return mType;
	}

	public void setHangyeId(int aHangyeId) {
		// Same rules as setAreaId: negative or unchanged ids cause no reload.
		if (aHangyeId > -1) {
			if (aHangyeId != mHangyeId) {
				mHangyeId = aHangyeId;
				tryRefresh(true);
			}
		}
	}

	public int getHangyeId() {
		return mHangyeId;
	}

	/**
	 * Lists ColumnBean titles and pictures from mColumnList; getItem and getItemId carry no data.
	 */
	private BaseAdapter mAdapterGrid = new BaseAdapter() {
		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public int getCount() {
			return mColumnList == null ? 0 : mColumnList.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (mColumnList != null && position >= 0
					&& position < mColumnList.size()) {
				ItemHolder holder = null;
				if (convertView == null) {
					holder = new ItemHolder();
					convertView = LayoutInflater.from(mActivity).inflate(
							R.layout.video_column_item, null);
					holder.image = (ImageView) convertView
							.findViewById(R.id.image);
					ViewGroup.LayoutParams lp = holder.image.getLayoutParams();
					// Each image cell is sized to the display config's maximum bitmap size.
					lp.width = (mDisplayConfig.getBitmapMaxSize().getWidth());
					lp.height = (mDisplayConfig.getBitmapMaxSize().getHeight());
					holder.image.setLayoutParams(lp);
					holder.text = (TextView) convertView.findViewById(R.id.text);
					convertView.setTag(holder);
				} else {
					holder = (ItemHolder) convertView.getTag();
				}

				// 第一项在短时间内重复绘制时跳过图片加载
				if (position == 0) {
					// The first position-0 draw stores a time on the parent; any later position-0
					// call within 2 seconds of it returns the view without binding text or image.
					// The time is never renewed, so after 2 seconds every call binds.
					if (parent.getTag(R.id.image) != null) {
						long time = (Long) parent.getTag(R.id.image);
						if (System.currentTimeMillis() - time < (2 * 1000)) {
							return convertView;
						}
					} else {
						parent.setTag(R.id.image,
								Long.valueOf(System.currentTimeMillis()));
					}
				}

				ColumnBean bean = mColumnList.get(position);

				holder.text.setText(bean.getTitle());

				// The image view is tagged with its URL before the load starts.
				CustomBitmapLoadCallBack.setTag(holder.image, bean.getPic());
				BitmapHelp.getBitmapUtils(mActivity.getApplicationContext())
						.display(holder.image, bean.getPic(), mDisplayConfig,
								new CustomBitmapLoadCallBack());
			}
			return convertView;
		}
	};

	@Override
	public void onDestroyView() {
		Log.i(TAG, "onDestroyView");
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		Log.i(TAG, "onDestroy");
		// Later replies are ignored from here on.
		mRunning = false;
		if (mList != null) {
			mList.clear();
		}
		mImageUriList.clear();
		mTitleList.clear();
		mMediaList.clear();
		super.onDestroy();
	}

	@Override
	public void onStart() {
		Log.i(TAG, "onStart");
		super.onStart();
	}

	private MediaAsyncTaskDoneListener mListener = new MediaAsyncTaskDoneListener() {
		@Override
		public void doneDetail(MediaBean bean) {

		}

		@Override
		public void doneList(MediaListBean listbean, MediaTask task) {
			if (!mRunning) {
				return;
			}
			if (task == null) {
				return;
			}
			if (listbean == null) {
				if (mNodata != null) {
					// A failed slide request shows no message; only list failures do.
					if (task.target == MediaTask.TARGET_LIST) {
						mNodata.setText(R.string.brarefen_data_fail);
						mNodata.setVisibility(View.VISIBLE);
					}
				}
				// Starts the 5-second pause checked in onScroll.
				mErrorUtcMs = System.currentTimeMillis();
			} else {
				if (task.target == MediaTask.TARGET_LIST) {// 列表
					// A reply for any other page, such as an old page 2 arriving after a forced
					// refresh reset mPageIndex to 0, is ignored.
					if (mPageIndex == listbean.getPageIndex()) {
						// Example: 50 items means another page may exist; 37 means this was the
						// last.
						if (listbean.getList() != null
								&& listbean.getList().size() == PAGESIZE) {
							mHasMore = true;
						} else {
							mHasMore = false;
						}
						if (listbean.getList() != null
								&& listbean.getList().size() > 0) {
							// 有数据
							if (mPageIndex == 0) {// 第一页
								// Page 0 replaces cached or earlier items instead of appending to
								// them.
								mList.clear();
							}
							mList.addAll(listbean.getList());
						}
						// Advances even on an empty page; mHasMore is then false, so no further
						// request follows.
						mPageIndex++;
						if (mAdapter != null) {
							mAdapter.notifyDataSetChanged();
						}
						if (mNodata != null) {
							if (mList.size() > 0) {
								mNodata.setVisibility(View.GONE);
							} else {
								mNodata.setText(R.string.brarefen_data_nodata);
								mNodata.setVisibility(View.VISIBLE);
							}
						}
					}
				} else if (task.target == MediaTask.TARGET_SLIDES) {// 幻灯片
					if (listbean.getList() != null
							&& listbean.getList().size() > 0) {
						parseSlides(listbean.getList());
						setSlides();
					}
				}
			}
			// Refreshing finishes only when neither the list nor the slides request is still
			// pending.
			if (task.target == MediaTask.TARGET_LIST) {
				// Cleared for each list reply, including an ignored stale page.
				mGetting = false;
			} else if (task.target == MediaTask.TARGET_SLIDES) {
				mGettingSlides = false;
			}
			if (!mGetting && !mGettingSlides) {
				if (mRefreshableView != null) {
					mRefreshableView.finishRefreshing();
				} else {
					// Kept so onCreateView can show the last refresh time.
					mRefreshUtcMs = System.currentTimeMillis();
				}
				showprogress(false);
			}

		}
	};
}
