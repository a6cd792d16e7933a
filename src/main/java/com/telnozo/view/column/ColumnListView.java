/*
 * The constructor inflates the layout, sizes the grid cells from the screen width, and wires up
 * the tab strip, the grid and the drawer button. It then calls getColumns, which keeps only the
 * children of the given column, selects the first one and calls toFetchMedia. Paging state is held
 * in mPageIndex, mHasMore and mGetting. toFetchMedia starts one list request at a time, and
 * mListenerMedia applies a result only if it comes from the newest task and matches the page still
 * awaited, then moves to the next page. Switching tabs resets this state, and onDestroy stops
 * callbacks from applying results.
 */
package com.telnozo.view.column;

import android.app.Activity;
import android.content.Context;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.base.util.BitmapHelp;
import com.base.util.SWToast;
import com.base.widget.HorizontalListView;
import com.base.widget.HorizontalListViewAdapter;
import com.brarefen.news.view.DialogProgress;
import com.telnozo.cms.column.ColumnAsyncTaskDoneListener;
import com.telnozo.cms.column.ColumnBean;
import com.telnozo.cms.column.ColumnManager;
import com.telnozo.cms.column.ColumnTask;
import com.telnozo.cms.media.MediaAsyncTaskDoneListener;
import com.telnozo.cms.media.MediaBean;
import com.telnozo.cms.media.MediaListBean;
import com.telnozo.cms.media.MediaTask;
import com.telnozo.quanzhou.R;
import com.telnozo.tmain.SlidingMenuClickListener;
import com.telnozo.tmain.StaticMethod;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.core.BitmapSize;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows a column's sub-columns as a horizontal tab strip and the selected sub-column's media in a
 * grid, fetched in pages of PAGESIZE: the next page when the user scrolls the grid to its end.
 */
public class ColumnListView {
	private static final String TAG = "ColumnListView";
	/**
	 * Also the full-page test: a page of exactly 50 items means more may follow, and a shorter
	 * page ends paging for the tab.
	 */
	private static final int PAGESIZE = 50;
	
	private View mMainView = null;	
	private boolean mHasMore = true;
	/**
	 * True while a list request for the current tab is out; cleared by the newest list task's
	 * callback or by a tab switch.
	 */
	private boolean mGetting = false; 
	/**
	 * Zero-based page for the next request; advanced only when the awaited page arrives.
	 */
	private int mPageIndex = 0;
	private SlidingMenuClickListener mListener = null;
	private HorizontalListView mColumnListView = null;
	private HorizontalListViewAdapter mColumnAdapter = null;
	private int mColumnIndex = 0;
	/**
	 * The sub-column being listed; null until getColumns finds children, and while null
	 * toFetchMedia starts no request.
	 */
	private ColumnBean mCurColumnBean = null;
	
	private TextView mTitleView = null;
	private TextView mNodata = null;
	private DialogProgress mDialogProgress = null;
	private ArrayList<MediaBean> mMediaList = new ArrayList<MediaBean>();
	private ArrayList<ColumnBean> mColumnBeanList = new ArrayList<ColumnBean>();
	private Object mSyncObject = new Object(); 
	private BitmapDisplayConfig mDisplayConfig = new BitmapDisplayConfig();
	private GridView mGridView = null;
	/**
	 * Cleared by onDestroy; callbacks check it before touching views or state.
	 */
	private boolean mRunning = true;
	/**
	 * Parent column: its id selects the sub-columns and its title becomes the heading.
	 */
	private ColumnBean mColumnBean = null;
	/**
	 * Media requests in start order; only the last entry's result is applied.
	 */
	private ArrayList<MediaTask> mTaskList = new ArrayList<MediaTask>();
	private ExecutorService mExecutorService = Executors.newCachedThreadPool();
	
	public ColumnListView(Context context,
			SlidingMenuClickListener listener, ColumnBean columnBean) {
		mMainView = LayoutInflater.from(context).inflate(R.layout.columnlist, null);
		mColumnBean = columnBean;
		mListener = listener;
		int w = context.getResources().getDisplayMetrics().widthPixels;
		// Two columns with 18 dp of spacing in total: at 1080 px and density 3.0, (int)(1080 - 54)
		// / 2 = 513 px per cell.
		w = (int) (w - 18.f*context.getResources().getDisplayMetrics().density) / 2;
		// Height keeps a 29:20 ratio, so a 513 px cell is 513*20/29 = 353 px tall after integer
		// division.
		mDisplayConfig.setBitmapMaxSize(new BitmapSize(w, w*20/29));
		mDisplayConfig.setLoadingDrawable(
				context.getResources().getDrawable(R.drawable.home_default));
		mDisplayConfig.setLoadFailedDrawable(
				context.getResources().getDrawable(R.drawable.home_default));
		
		// 当前栏目名称
		mTitleView = (TextView) mMainView.findViewById(R.id.up_title);
		if (mTitleView != null && mColumnBean != null) {
			mTitleView.setText(mColumnBean.getTitle());
		}
		
	    // 没有数据时显示
		mNodata = (TextView) mMainView.findViewById(R.id.nodata);
		
		// 进度条对话框
		mDialogProgress = DialogProgress.create(
				mMainView.getContext() , "", true, true, null);
		
		// 二级栏目的横轴列表
		mColumnListView = (HorizontalListView) mMainView.findViewById(R.id.column_listview);
		// 二级栏目的横轴列表的适配器
		mColumnAdapter = new HorizontalListViewAdapter(context, R.layout.horizontal_column_item, 
				R.id.horizontal_column_item_text, R.drawable.filter_column_focus, R.drawable.filter_column_unfocus, 
				context.getResources().getColor(R.color.fushi_text_black_title), 
				context.getResources().getColor(R.color.fushi_text_black_title));
		mColumnListView.setAdapter(mColumnAdapter);
		mColumnListView.setVisibility(View.GONE);
		// 二级栏目的横轴列表的按下监听器
		mColumnListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				Log.i(TAG, "mColumnListView, onItemClick, position = " + position + ", mColumnIndex = " + mColumnIndex);
				if (mColumnIndex != position) {
					mColumnIndex = position;
					mCurColumnBean = mColumnBeanList.get(mColumnIndex);
					// 标记选中颜色
					mColumnAdapter.setSelected(arg1, mColumnIndex);
					// 更新颜色
					mColumnAdapter.notifyDataSetChanged();
					// Clears the old tab's items at once and restarts paging. Clearing mGetting
					// lets the new tab's request start even while the old tab's request is still
					// pending; the newest-task check later drops that old result.
					mMediaList.clear();
					// 新栏目从第一页开始获取
					mPageIndex = 0;
					mHasMore = true;
					mGetting = false;
					toFetchMedia();
				}
			}});
		
		// 列表
		mGridView = (GridView) mMainView.findViewById(com.base.emoji.R.id.gridview);
		// mAdapterGrid and mListenerMedia are field initializers, so they are already set before
		// this constructor body runs.
		mGridView.setAdapter(mAdapterGrid);
		// 列表的按下监听器
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
						if (mMediaList != null && position < mMediaList.size()) {
							openMedia(mMediaList.get(position));
						} else {
							Log.e(TAG, "onItemClick, position = " + position + ", columnList = " + mMediaList);
						}
					}});
		
		// 滑到底部时获取下一页
		mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
			// Each layout pass also calls onScroll, with the grid at rest: only the user's scroll
			// counts.
			private int mScrollState = SCROLL_STATE_IDLE;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				mScrollState = scrollState;
				// Re-runs the end-of-grid check with the current positions on every state change;
				// a change to idle never fetches, because onScroll requires a non-idle state.
				onScroll(view, view.getFirstVisiblePosition(), view.getChildCount(), view.getCount());
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// The end is reached when the visible range touches the last item, e.g. first 30
				// plus 20 visible of 50 gives 50 >= 50. An empty grid never requests, and repeated
				// calls during a request are absorbed by mGetting in toFetchMedia.
				if (mHasMore && mScrollState != SCROLL_STATE_IDLE && totalItemCount > 0
						&& firstVisibleItem + visibleItemCount >= totalItemCount) {
					toFetchMedia();
				}
			}
		});
		
		// 获取二级栏目
		getColumns();

		// 切换分栏按钮
		View vv = mMainView.findViewById(R.id.drawer_change_btn);
		vv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (null != mListener) {
					mListener.click();
				}
			}
		});		
	}
	// 打开文档
	private void openMedia(MediaBean mediaBean) {
		// The cast requires the layout to have been inflated with an Activity context; any other
		// context throws ClassCastException.
		StaticMethod.openMedia((Activity)mMainView.getContext(), mediaBean, null);
	}
	// 获取二级栏目
	private void getColumns() {
		ColumnTask task = new ColumnTask(new ColumnAsyncTaskDoneListener() {
				@Override
				public void done(ArrayList<ColumnBean> list) {
					// 一级栏目的ID
					if(mColumnBean != null) {
						// Keeps only the columns whose parent is this page's column.
						mColumnBeanList = ColumnManager.parseList(list, mColumnBean.getId());
						if(mColumnBeanList != null && mColumnBeanList.size() > 0) {
							mColumnAdapter.notifyDataSetChanged();
							//二级栏目初始位于0
							mColumnIndex = 0;
							mColumnAdapter.setSelected(null, 0);
							mCurColumnBean = mColumnBeanList.get(mColumnIndex);
							mColumnListView.setVisibility(View.VISIBLE);
							ArrayList<String> cl = new ArrayList<String>();
							for (ColumnBean clb : mColumnBeanList) {
								cl.add(clb.getTitle());
							}
							mColumnAdapter.setList(cl);
							// 获取栏目下的文档
							toFetchMedia();
						} else {
							// With no children the strip is hidden and no media request is made.
							mColumnAdapter.setList(null);
							mColumnListView.setVisibility(View.GONE);
						}
					}
				}});
		// Runs on its own cached pool, separate from mExecutorService, which carries the media
		// requests.
		task.executeOnExecutor(Executors.newCachedThreadPool(), true);
	}
	@SuppressWarnings("deprecation")
	private void showprogress(boolean show) {
		if (show) {
			// Recreated if missing, so the dialog can be shown after a dismissal.
			if (mDialogProgress == null) {
				mDialogProgress = DialogProgress.create(
						mMainView.getContext() , "", true, true, null);
			}
			mDialogProgress.show();
		} else {
			if (mDialogProgress != null) {
				mDialogProgress.dismiss();
			}
		}
	}
	/**
	 * 获取栏目下的文档
	 */
	private void toFetchMedia() {
		if (mHasMore && mCurColumnBean != null) {
			// 没有数据时隐藏掉
			if (mNodata != null) {
				mNodata.setVisibility(View.GONE);
			}
			// 避免重复获取
			if (mGetting) {
				// A request is already out: the dialog is shown again but no second task starts.
				showprogress(true);
				return;
			}
			mGetting = true;
			showprogress(true);
			// Keeps only the three newest entries before adding, e.g. 5 entries lose the 2 oldest
			// and the new task makes 4. A dropped task can no longer count as newest.
			if (mTaskList.size() > 3) {
				int clear = mTaskList.size() - 3;
				for (int i = 0; i < clear; i++) {
					mTaskList.remove(0);
				}
			}
			// 获取栏目下的文档
			MediaTask task = new MediaTask(
					mListenerMedia, mCurColumnBean.getId(),-1,-1,null,null,
					mPageIndex, PAGESIZE);
			mTaskList.add(task);
			task.executeOnExecutor(mExecutorService, "");
		} else {
			// 没有数据了
			showprogress(false);
			// No request is possible. With items already shown, the end-of-data text and a long
			// toast appear; otherwise the no-data text appears.
			if (mMediaList.size() > 0) {
				if (mNodata != null) {
					mNodata.setText(R.string.brarefen_data_over);
					mNodata.setVisibility(View.VISIBLE);
				}
				SWToast.getToast().toast(R.string.brarefen_data_over, Toast.LENGTH_LONG);
			} else {
				if (mNodata != null) {
					mNodata.setText(R.string.brarefen_data_nodata);
					mNodata.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	/**
	 * 获取栏目异步回调
	 */
	private MediaAsyncTaskDoneListener mListenerMedia = new MediaAsyncTaskDoneListener() {
		@Override
		public void doneDetail(MediaBean bean) {
		}
		@Override
		public void doneList(MediaListBean list, MediaTask task) {
			// Results that arrive after onDestroy, or without a task, are ignored entirely.
			if (mRunning && task != null) {
				// Only the newest list request speaks for the current tab; older ones are dropped.
				boolean newest = !mTaskList.isEmpty() && task == mTaskList.get(mTaskList.size() - 1);
				if (list == null) {
					// 获取失败
					if (mNodata != null && task.target == MediaTask.TARGET_LIST && newest) {
						mNodata.setText(R.string.brarefen_data_fail);
						mNodata.setVisibility(View.VISIBLE);
					}
				} else {
					// Only the newest task with target 2 updates the grid and clears mGetting.
					if (task.target == MediaTask.TARGET_LIST && newest) {
						// 只处理当前请求页的结果
						if (mPageIndex == list.getPageIndex()) {
							// 判断是否有足额的页数
							if (list.getList() != null && list.getList().size() == PAGESIZE) {
								mHasMore = true;
							} else {
								mHasMore = false;
							}
							// 添加数据
							if (list.getList() != null && list.getList().size() > 0) {
								// Page 0 replaces the shown items rather than appending to them.
								if (mPageIndex == 0) {
									//第一页（即第0页），清除内存数据
									mMediaList.clear();
								}
								mMediaList.addAll(list.getList());
							}
							// Advances even when the page is empty, so the next request asks for
							// the following page.
							mPageIndex++;
							if (mAdapterGrid != null) {
								mAdapterGrid.notifyDataSetChanged();
							}
							// 没有数据时显示
							if (mNodata != null) {
								if (mMediaList.size() > 0) {
									mNodata.setVisibility(View.GONE);
								} else {
									mNodata.setText(R.string.brarefen_data_nodata);
									mNodata.setVisibility(View.VISIBLE);
								}
							}
						}
					}
				}
				// Cleared on both success and failure. After a failure mPageIndex and mHasMore are
				// unchanged, so the next scroll to the end requests the same page again.
				if (task.target == MediaTask.TARGET_LIST && newest) {
					mGetting = false;
				}
				// Left showing while a newer request is still out, so an older task finishing does
				// not hide the dialog.
				if (!mGetting) {
					showprogress(false);
				}
				// Has no effect for a task already dropped by the trimming in toFetchMedia.
				mTaskList.remove(task);
			}
		}
	};
	
	private class ItemHolder {
		RelativeLayout rela;
		TextView date;
		ImageView image;
		TextView text;
	}
	
	private BaseAdapter mAdapterGrid = new BaseAdapter() {
		@Override
		public int getCount() {
			return (mMediaList == null) ? 0 : mMediaList.size();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			// 列表数据不为空且未越界
			if (mMediaList != null && position >= 0 && position < mMediaList.size()) {
				ItemHolder itemHolder = null;
				if (convertView == null) {
					itemHolder = new ItemHolder();
					convertView = LayoutInflater.from(
							mMainView.getContext()).inflate(R.layout.column_item, null);
					itemHolder.rela = (RelativeLayout) convertView.findViewById(R.id.rela);
					itemHolder.date = (TextView) convertView.findViewById(R.id.date);
					itemHolder.image = (ImageView) convertView.findViewById(R.id.image);
					// Each cell frame takes the bitmap size worked out in the constructor, so
					// cells and images share the same width and height.
					ViewGroup.LayoutParams params = itemHolder.rela.getLayoutParams();
					params.width = mDisplayConfig.getBitmapMaxSize().getWidth();
					params.height = mDisplayConfig.getBitmapMaxSize().getHeight();
					itemHolder.rela.setLayoutParams(params);
					itemHolder.text = (TextView) convertView.findViewById(R.id.text);
					convertView.setTag(itemHolder);
				} else {
					itemHolder = (ItemHolder) convertView.getTag();
				}
				
				// Binds of position 0 are skipped for two seconds after the first one. The first
				// bind stores its time on the grid under R.id.image, and any rebind of position 0
				// within 2000 ms returns the row without setting it again.
				if (position == 0) {
					if (parent.getTag(R.id.image) == null) {
						parent.setTag(R.id.image,System.currentTimeMillis());
					}else{
						// The stored time is never refreshed, so the skip only applies near the
						// first bind: with the first bind at t, a rebind at t+1500 ms is skipped
						// and one at t+2500 ms sets the row.
						long tag = (Long)parent.getTag(R.id.image);
						if (System.currentTimeMillis() - tag < 2000) {
							return convertView;
						}
					}
				}
				MediaBean mediaBean = mMediaList.get(position);
				itemHolder.text.setText(mediaBean.getTitle());
				
				// Shown as month-day, e.g. "03-07". createTime is in seconds.
				itemHolder.date.setText(
						DateFormat.format("MM-dd", mediaBean.getCreateTime() * 1000L));
				// Loads through the bitmap helper with the application context, using the
				// cell-sized config and the home_default placeholder.
				BitmapHelp.getBitmapUtils(
						mMainView.getContext().getApplicationContext()).display(
						itemHolder.image, mediaBean.getImgMiddleUrl(), mDisplayConfig);
			}
			return convertView;
		}
	};
	
	public View getMainView() {
		return mMainView;
	}
	public void onResume() {
		Log.i(TAG, "onResume");
	}
	public void onStop() {
		Log.i(TAG, "onStop");
	}
	/**
	 * Clearing mRunning makes pending callbacks ignore their results, so the progress dialog is
	 * closed here. Clearing the list and notifying empties the grid.
	 */
	public void onDestroy() {
		mRunning = false;
		showprogress(false);
		mMediaList.clear();
		mAdapterGrid.notifyDataSetChanged();
	}
	public boolean onKeyDown(int keyCode) {
		return false;
	}
}
