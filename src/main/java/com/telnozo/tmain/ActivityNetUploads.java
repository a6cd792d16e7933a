/*
 * Lists the signed-in user's uploads, lets the user tick rows in an edit mode and delete them, and
 * opens a tapped upload in a web page. getdata runs an UploadTask with the user's mpno, and its
 * callback replaces listdata and builds a new UploadAdapter. Edit visibility and row selection
 * live in UploadAdapter's static members, which the edit, select-all, delete and onDestroy code
 * read or write by row index. delete joins the ids of ticked rows and runs the inner delete task,
 * whose success path fetches the list again. mRunning, cleared on leaving, stops late results from
 * updating the screen.
 */
package com.telnozo.tmain;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.base.util.ActivityBase;
import com.brarefen.news.view.DialogProgress;
import com.telnozo.cms.upload.UploadAdapter;
import com.telnozo.cms.upload.UploadAsyncTaskDoneListener;
import com.telnozo.cms.upload.UploadBean;
import com.telnozo.cms.upload.UploadTask;
import com.telnozo.cms.upload.UploadUtil;
import com.telnozo.quanzhou.R;
import com.telnozo.sdk.fuyao.UserManager;
import com.telnozo.sdk.param.Parameter;
import com.telnozo.view.fuyao.UserInfo;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Executors;

public class ActivityNetUploads extends ActivityBase {
	
	private static final String TAG = "ActivityNetUploads";
	
	@ViewInject(R.id.back)
	private View mBack;
	@ViewInject(R.id.listview)
	private ListView mListView;
	@ViewInject(R.id.delectnews)
	private LinearLayout ly_deletenews;
	@ViewInject(R.id.ly_selectallnews)
	private LinearLayout ly_selectAllnews;
	@ViewInject(R.id.ly_etit)
	private LinearLayout ly_etit;
	@ViewInject(R.id.tv_edit)
	private TextView tv_edit;
	/**
	 * True while not in edit mode; the edit button flips it together with the edit bar's
	 * visibility and the adapter's static show flag.
	 */
	private boolean btn_BJ_news = true;
	
	public boolean mRunning = true;
	
	private DialogProgress mDialogProgress = null;
	
	@ViewInject(R.id.nodata)
	private TextView mNodata = null;
	
	private UploadAdapter mAdapterMedia = null;
	
	/**
	 * True when the next select-all click will tick every row, false when it will clear them;
	 * reset to true whenever a new list arrives.
	 */
	private boolean isSelectAllNews = true;
	
	/**
	 * The same list the adapter was built with, so its indices match the keys of the adapter's
	 * selection map.
	 */
	ArrayList<UploadBean> listdata = new ArrayList<UploadBean>();
	
	public static final String COLUMNID = "columnId";
	
	/**
	 * Read once when the activity object is created. delete, the delete task and getdata use this
	 * field, while onCreate checks its own local copy.
	 */
	UserInfo userInfo = UserManager.getManager().getUserInfo();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.netmyuploads);
		UserInfo userInfo = UserManager.getManager().getUserInfo();
		ViewUtils.inject(this);
		mBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mRunning = false;
				finish();
			}
		});
		//编辑按钮
		tv_edit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (btn_BJ_news) {
					tv_edit.setText(R.string.st_text23);
					ly_etit.setVisibility(View.VISIBLE);
					// Edit mode is kept statically in UploadAdapter, so the adapter is notified
					// afterwards to redraw its rows for the new mode.
					UploadAdapter.isShow(true);
					btn_BJ_news = false;
				}else {
					tv_edit.setText(R.string.favorite_btn_edit);
					ly_etit.setVisibility(View.GONE);
					UploadAdapter.isShow(false);
					btn_BJ_news = true;
				}
				if (mAdapterMedia != null) mAdapterMedia.notifyDataSetChanged();
			}
		});
		// 展开的下的删除按钮点击事件
		ly_deletenews.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// An empty list has nothing to delete, so only a toast is shown.
				if (listdata.size()!= 0) {
					delete();
					mAdapterMedia.notifyDataSetChanged();
				}else {
					Toast.makeText(ActivityNetUploads.this.getApplicationContext(), "您还没有上传任何内容！", 1000).show();
				}
			}
		});
		// 全选和反选
		ly_selectAllnews.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					if (listdata.size() != 0) {
						if (isSelectAllNews) {
							// Writes one entry per row index into the static selection map; a
							// 3-row list gets keys 0, 1 and 2 set to true.
							for (int i = 0; i < listdata.size(); i++) {
								UploadAdapter.getIsSelected().put(i, true);
							}
							mAdapterMedia.notifyDataSetChanged();
							isSelectAllNews = false;
						} else {
							for (int i = 0; i < listdata.size(); i++) {
								UploadAdapter.getIsSelected().put(i, false);
							}
							mAdapterMedia.notifyDataSetChanged();
							isSelectAllNews = true;
						}
					}
			}
		});
		mNodata.setText(R.string.fushi_uploads_nodata);
		
		// The fetch needs a user with a non-empty mpno; otherwise both the empty view and the list
		// are hidden.
		if(userInfo != null && !TextUtils.isEmpty(userInfo.mpno)) {
			//读取新闻媒体
			mDialogProgress = DialogProgress.create(this, "", true, true, null);
			mNodata.setText(R.string.fushi_uploads_nodata);
			mNodata.setVisibility(View.GONE);
			showprogress(true);
			getdata();
		} else {
			mNodata.setVisibility(View.GONE);
			mListView.setVisibility(View.GONE);
		}
		
		changeSubTitleColor(findViewById(R.id.up_line));
	}
	
	/**
	 * 删除方法
	 */
	private void delete(){
		// state is only logged below; which rows get deleted is decided by the static map from
		// UploadAdapter.getIsSelected().
		HashMap<Integer, Boolean> state = mAdapterMedia.state;
		String ids="";
		String cookies = userInfo.cookie;
		Log.i(TAG, "cookies" + (TextUtils.isEmpty(cookies) ? "" : "***"));
		
		for(int i=0;i<listdata.size();i++){
			System.out.println("state.get(" + i + ")=="
					+ state.get(i));
			// Boolean.TRUE.equals treats a missing or null entry as not selected. Each ticked
			// row's _id is added with a trailing comma, so ids a and b give "a,b,".
			if (Boolean.TRUE.equals(UploadAdapter.getIsSelected().get(i))) {
				UploadBean ub = mAdapterMedia.getItem(i);
				String sid=ub._id;
				ids+=sid+",";
			}
		}
		if(ids==""){
			Toast.makeText(this.getApplicationContext(), "请选中一行！", 1000).show();
		}else{
			// Drops the final comma, so "a,b," becomes "a,b" before the ids, mpno and the
			// manager's cookie go to the task.
			ids=ids.substring(0, ids.length()-1);
			ids=ids+"";
			new delete().execute(ids,userInfo.mpno,UserManager.getManager().getCookie());
		}
	}
	// 删除方法
	public class delete extends AsyncTask<String, String, Boolean> {

		/**
		 * Runs UploadUtil.delete off the main thread, with params in the order ids, mpno, cookie
		 * as passed by delete().
		 */
		@Override
		protected Boolean doInBackground(String... params) {
			return UploadUtil.delete(params[0] ,params[1],params[2]);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// A screen left meanwhile shows nothing more.
			if (!mRunning) {
				return;
			}
			// After a successful delete the list is fetched again rather than edited in place, so
			// the rows shown come from the new fetch result.
			if (result) {
				Toast.makeText(ActivityNetUploads.this, "删除成功",1000).show();
				 if(userInfo != null && !TextUtils.isEmpty(userInfo.mpno)) {
						//读取新闻媒体
						mDialogProgress = DialogProgress.create(ActivityNetUploads.this, "", true, true, null);
						showprogress(true);
						getdata();
						mAdapterMedia.notifyDataSetChanged();
					} else {
						mNodata.setVisibility(View.GONE);
						mListView.setVisibility(View.GONE);
					}
				
			} else {
				Toast.makeText(ActivityNetUploads.this, "删除失败",1000).show();
			}
		}
	}
	
	
	
	/**
	 * Fetches uploads for the mpno in the userInfo field on a new cached thread pool. The callback
	 * hides the progress dialog, then shows the failure text on null or swaps in listdata and a
	 * new adapter; an empty result still installs an adapter.
	 */
	private void getdata(){
		new UploadTask(new UploadAsyncTaskDoneListener() {
			
			@Override
			public void done(ArrayList<UploadBean> result) {
				if(mRunning) {
					showprogress(false);
					// On failure the empty view shows the failure text.
					if(result == null) {
						mNodata.setText(R.string.brarefen_data_fail);
						mNodata.setVisibility(View.VISIBLE);
					} else {
						listdata = result;
						isSelectAllNews = true;   // a new list starts with nothing ticked
						mAdapterMedia = new UploadAdapter(ActivityNetUploads.this, result);
						mListView.setAdapter(mAdapterMedia);
						mAdapterMedia.notifyDataSetChanged();
						mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								UploadBean item = mAdapterMedia.getItem(position);
								if(item != null) {
									openMedia(item);
								}
							}
						});
					}
				}
				
			}
		}).executeOnExecutor(Executors.newCachedThreadPool(), userInfo.mpno );
	}
	
	private void openMedia(UploadBean item) {
		if(item != null) {
			// Only video and picture uploads open; other types do nothing. Both build the same
			// query on their own base URL: a base ending in "?" gets the parameters appended
			// directly, any other base gets "?" first.
			switch(item.type){
			case UploadBean.TYPE_VIDEO:
				String title = item.title;
				String url = Parameter.getUploadvideo();
				url = url + (url.endsWith("?") ? "" : "?") + "os=1&project="
						+ Parameter.getProjectId() + "&ver=" + Parameter.getSoftVer()
						+ "&mid="+item._id;
				
				tryJump(url, title);
				break;
			case UploadBean.TYPE_PIC:
				title = item.title;
				url = Parameter.getUploadpic();
				url = url + (url.endsWith("?") ? "" : "?") + "os=1&project="
						+ Parameter.getProjectId() + "&ver=" + Parameter.getSoftVer()
						+ "&mid="+item._id ;
				tryJump(url, title);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Starts ActivityWebDetail with the title and URL only when UserManager.validUserAuth passes;
	 * otherwise nothing is started here.
	 */
	private void tryJump(String url, String name) {
		if (UserManager.validUserAuth(this, 0)) {
			Intent intent = new Intent(this, ActivityWebDetail.class);
			intent.putExtra("title", name);
			intent.putExtra("url", url);
			startActivity(intent);
			overridePendingTransition(R.animator.slide_in_right,
					R.animator.slide_out_left);
		}
	}
	
	/**
	 * Same lazy create-then-show as the collects screen, but a dialog created here is cancelable.
	 */
	private void showprogress(boolean show) {
		if(show) {
			if(mDialogProgress == null) {
				mDialogProgress = DialogProgress.create(this, "", true, true, null);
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
		mRunning = false;
		showprogress(false);
		// Edit mode and selections are static in UploadAdapter and would outlive this screen, so
		// they are cleared here. This only runs when a list was loaded, because mAdapterMedia is
		// created together with a non-empty listdata.
		if (listdata.size() != 0) {
		
			UploadAdapter.isShow(false);
		
			for (int i = 0; i < listdata.size(); i++) {
				UploadAdapter.getIsSelected().put(i, false);
			}
			mAdapterMedia.notifyDataSetChanged();
		}
		super.onDestroy();
	}

}
