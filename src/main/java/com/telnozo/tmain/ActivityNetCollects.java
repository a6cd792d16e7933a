/*
 * Shows the signed-in user's collected media in a swipe list. onCreate first checks for a user
 * with a non-empty mpno, then shows a progress dialog and runs a CollectNetTask to fetch all
 * collects. That task's done callback either fills the list or shows the empty view with a failure
 * or no-data text. Each row gets a one-item swipe menu whose click starts a second CollectNetTask;
 * that task deletes the row's collect and, on success, removes the row from mDataList and
 * refreshes the adapter. The mRunning flag, cleared by the back button and onDestroy, stops a
 * fetch result that arrives late from touching the screen.
 */
package com.telnozo.tmain;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.base.util.ActivityBase;
import com.base.util.SWToast;
import com.brarefen.news.view.DialogProgress;
import com.telnozo.cms.collectnet.CollectNetAsyncTaskDoneListener;
import com.telnozo.cms.collectnet.CollectNetTask;
import com.telnozo.cms.media.MediaBean;
import com.telnozo.quanzhou.R;
import com.telnozo.sdk.fuyao.UserManager;
import com.telnozo.view.fuyao.UserInfo;
import com.brarefen.news.adapter.NewsAdapter;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.concurrent.Executors;

public class ActivityNetCollects extends ActivityBase {
	
	private static final String TAG = "ActivityNetCollects";
	
	@ViewInject(R.id.back)
	private View mBack;
	@ViewInject(R.id.listview)
	private SwipeMenuListView mListView;
	
	/**
	 * Set false when the screen is left; the fetch callback checks it and drops any result that
	 * arrives afterwards.
	 */
	public boolean mRunning = true;
	
	/**
	 * Created in onCreate with both cancel flags true; showprogress only creates a non-cancelable
	 * one if none exists yet. The delete path makes this shared dialog non-cancelable after
	 * showing it.
	 */
	private DialogProgress mDialogProgress = null;
	
	@ViewInject(R.id.nodata)
	private TextView mNodata = null;
	
	private NewsAdapter mAdapterMedia = null;
	
	/**
	 * Replaced by the fetched list. The delete handler reads collect ids from it by position and
	 * removes rows from it, so it must stay in step with the adapter's list.
	 */
	private ArrayList<MediaBean> mDataList = new ArrayList<MediaBean>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.netmycollects);
		ViewUtils.inject(this);
		mBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mRunning = false;
				finish();
			}
		});
		mNodata.setText(R.string.brarefen_collect_nodata);
		
		UserInfo userInfo = UserManager.getManager().getUserInfo();
		
		// Both the fetch and the delete send mpno and cookie, so a user with a non-empty mpno is
		// needed; otherwise the else branch leaves the no-data text visible and hides the list.
		if(userInfo != null && !TextUtils.isEmpty(userInfo.mpno)) {
			//读取新闻媒体
			mDialogProgress = DialogProgress.create(this, "", true, true, null);
			showprogress(true);
			// Called here with TARGET_GET_ALL and a null collect id to fetch the list. The delete
			// below passes TARGET_DELETE_ONE and a collect id.
			new CollectNetTask(new CollectNetAsyncTaskDoneListener() {
				
				@Override
				public void done(ArrayList<MediaBean> result) {
					// Dropped if the screen was left before the fetch finished. A null result
					// means failure and an empty list means no collects; only a non-empty list
					// installs the adapter and the list listeners.
					if(mRunning) {
						showprogress(false);
						if(result == null) {
							mNodata.setText(R.string.brarefen_data_fail);
							mNodata.setVisibility(View.VISIBLE);
						} else if(result.size() == 0) {
							mNodata.setText(R.string.brarefen_collect_nodata);
							mNodata.setVisibility(View.VISIBLE);
						} else {
							// mDataList and the adapter start from the same result list, so a
							// swipe-menu position indexes both.
							mDataList = result;
							mAdapterMedia = new NewsAdapter(ActivityNetCollects.this, result);
							mListView.setAdapter(mAdapterMedia);
							mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
									MediaBean item = mAdapterMedia.getItem(position);
									if(item != null) {
										openMedia(item);
									}
								}
							
							});
							// Builds a single 60dp delete item per row, which is why
							// onMenuItemClick only handles index 0.
							SwipeMenuCreator creator = new SwipeMenuCreator() {

								@Override
								public void create(SwipeMenu menu) {
									// create "open" item
									SwipeMenuItem openItem = new SwipeMenuItem(
											getApplicationContext());
									// set item background
									openItem.setBackground(new ColorDrawable(Color.rgb(226,
											33, 0x2F)));
									// set item width
									openItem.setWidth(dp2px(60));
									// set item title
									openItem.setTitle(getString(R.string.delete_del));
									// set item title fontsize
									openItem.setTitleSize(18);
									// set item title font color
									openItem.setTitleColor(Color.WHITE);
									// add to menu
									menu.addMenuItem(openItem);
								}
							};
							mListView.setMenuCreator(creator);
							mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
								
								@Override
								public void onMenuItemClick(final int position, SwipeMenu menu, int index) {
									switch (index) {
									case 0:
										
										UserInfo userInfo = UserManager.getManager().getUserInfo();
										
										// The user is read again at click time and the position is
										// bounds-checked against the current list, which may have
										// shrunk after earlier deletes.
										if(position >= 0 && position < mDataList.size() && userInfo != null) {
											CollectNetTask task = new CollectNetTask(new CollectNetAsyncTaskDoneListener() {
												
												@Override
												public void done(ArrayList<MediaBean> result) {
												}

												@Override
												public void doneDelete(boolean deleteResult,CollectNetTask task) {
													// On success the row at the captured position is
													// removed and the adapter gets the shortened list;
													// on failure a toast is shown. The dialog is hidden
													// in both cases.
													if(deleteResult) {
														mDataList.remove(position);
														mAdapterMedia.setMediaList(mDataList);
													} else {
														SWToast.getToast().toast(R.string.delete_del_fail, Toast.LENGTH_LONG);
													}
													showprogress(false);
												}
											}, CollectNetTask.TARGET_DELETE_ONE, mDataList.get(position).getCollectId(),userInfo.mpno, userInfo.cookie);

											// Runs on its own newly created cached thread pool
											// rather than AsyncTask's default executor; the empty
											// string is the only task argument.
											task.executeOnExecutor(Executors.newCachedThreadPool(), "");
											showprogress(true);
											// Made non-cancelable after showing, so the dialog
											// stays up until doneDelete hides it.
											mDialogProgress.setCancelable(false);
											mDialogProgress.setCanceledOnTouchOutside(false);
										}
										break;
									}
								}
							});
							// set SwipeListener
							mListView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

								@Override
								public void onSwipeStart(int position) {
									// swipe start
								}

								@Override
								public void onSwipeEnd(int position) {
									// swipe end
								}
							});
						}
					}
				}
				
				@Override
				public void doneDelete(boolean deleteResult,CollectNetTask task) {
					
				}
			}, CollectNetTask.TARGET_GET_ALL, null,userInfo.mpno, userInfo.cookie).executeOnExecutor(Executors.newCachedThreadPool(), "");
		} else {
			mNodata.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Converts density-independent pixels with the screen's display metrics and truncates to int;
	 * for example, 60dp at density 2.0 gives 120 pixels.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,	getResources().getDisplayMetrics());
	}
	
	private void openMedia(MediaBean item) {
		StaticMethod.openMedia(this, item, null);
	}
	
	/**
	 * Lazily creates a non-cancelable dialog if none exists, then shows it. Hiding does nothing
	 * when no dialog was ever created.
	 */
	private void showprogress(boolean show) {
		if(show) {
			if(mDialogProgress == null) {
				mDialogProgress = DialogProgress.create(this, "", false, false, null);
			}
			mDialogProgress.show();
		} else {
			if(mDialogProgress != null) {
				mDialogProgress.dismiss();
			}
		}
	}
	
	@Override
	public void onDestroy() {
		// Clearing mRunning first stops a later fetch result from updating views, and the dialog
		// is dismissed before the window goes away.
		mRunning = false;
		showprogress(false);
		super.onDestroy();
	}

}
