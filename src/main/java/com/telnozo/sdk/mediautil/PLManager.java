/*
 * Loads and caches the media list of column 99, each entry with its full details. A pool task
 * fetches the column listing and then every entry's detail, and keeps the result only when all
 * details came back. Otherwise it posts a delayed retry to a main-looper Handler, which requeues
 * the task. Column sync changes, init and refresh requeue the same task. After each pass,
 * listeners are called on the main thread with the current list, which may still be null.
 */
package com.telnozo.sdk.mediautil;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.base.threadpool.ThreadPoolManager;
import com.telnozo.sdk.media.MediaBean;
import com.telnozo.sdk.media.MediaListBean;
import com.telnozo.sdk.media.MediaManager;
import com.telnozo.sdk.param.Parameter;
import com.telnozo.sdk.sync.OnColumnSyncListener;
import com.telnozo.sdk.sync.SyncManager;

import java.util.ArrayList;

public class PLManager {
	private static final String TAG = PLManager.class.getSimpleName();
	private static PLManager instance = new PLManager();

	private static final int MSG_GET_SERVICEBAG = 1;
	private static final int MSG_DONE = 2;

	public static final int COLUMNID_SERVICE_BAG = 99;

	// replaced whole, never changed in place: readers and listeners keep the list they were given
	private volatile ArrayList<MediaBean> mPlList = null;
	private ArrayList<PLDoneListener> mListenerList = new ArrayList<PLDoneListener>();
	private boolean mRunning = true;
	private volatile int mTryTimes = 0;
	private Object mSyncObj = new Object();

	public interface PLDoneListener {
		public void done(ArrayList<MediaBean> list);
	}

	/**
	 * Field initializers run before this body, so the sync listener registered here and the
	 * Handler it uses already exist.
	 */
	private PLManager() {
		mRunning = true;
		mTryTimes = 0;
		SyncManager.addOnColumnSyncListener(PLManager.class.getSimpleName(),
				mOnColumnSyncListener);
	}

	private OnColumnSyncListener mOnColumnSyncListener = new OnColumnSyncListener() {
		@Override
		public void onColumnSyncChange(int columnId, int oldSync, int newSync) {
			// A change to any column reloads, since columnId is not checked; removing first folds
			// a burst of changes into one message.
			mHandler.removeMessages(MSG_GET_SERVICEBAG);
			mHandler.sendEmptyMessage(MSG_GET_SERVICEBAG);
		}
	};

	public void init() {
		mRunning = true;
		mPlList = null;
		ThreadPoolManager.getInstance().getPriorityExecutor()
				.remove(mRunnableGetServiceBag);
		ThreadPoolManager.getInstance().getPriorityExecutor()
				.execute(mRunnableGetServiceBag);
	}

	public void refresh() {
		mRunning = true;
		ThreadPoolManager.getInstance().getPriorityExecutor()
				.remove(mRunnableGetServiceBag);
		ThreadPoolManager.getInstance().getPriorityExecutor()
				.execute(mRunnableGetServiceBag);
	}

	public static PLManager getInstance() {
		return instance;
	}

	/**
	 * A null list starts a refresh, but the answer reflects the list as it is now, so the first
	 * call returns false.
	 */
	public boolean hasList() {
		if (mPlList == null)
			refresh();
		if (mPlList != null && mPlList.size() > 0)
			return true;
		return false;
	}

	/**
	 * Ignores null or empty input; otherwise it stores a copy, resets the retry count and cancels
	 * a pending retry.
	 */
	public void setPlList(ArrayList<MediaBean> list) {
		if (list == null || list.size() <= 0)
			return;
		mTryTimes = 0;
		mHandler.removeMessages(MSG_GET_SERVICEBAG);
		mPlList = (ArrayList<MediaBean>) list.clone();
	}

	public ArrayList<MediaBean> getPlList() {
		// Returns an empty list rather than null while nothing is loaded, and starts a load.
		if (mPlList == null) {
			ArrayList<MediaBean> list = new ArrayList<MediaBean>();
			refresh();
			return list;
		} else
			return (ArrayList<MediaBean>) mPlList.clone();
	}

	public void addListener(PLDoneListener listener) {
		if (listener == null)
			return;
		synchronized (mSyncObj) {
			mListenerList.add(listener);
		}
	}

	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (!mRunning)
				return;

			switch (msg.what) {
			case MSG_GET_SERVICEBAG:
				ThreadPoolManager.getInstance().getPriorityExecutor()
						.remove(mRunnableGetServiceBag);
				ThreadPoolManager.getInstance().getPriorityExecutor()
						.execute(mRunnableGetServiceBag);
				break;
			case MSG_DONE:
				// Each listener gets the shared list itself, not a copy, or null if no load has
				// succeeded.
				synchronized (mSyncObj) {
					if (mListenerList.size() > 0) {
						for (PLDoneListener listener : mListenerList)
							listener.done(mPlList);
					}
				}
				break;
			default:
				break;
			}
		}
	};

	private Runnable mRunnableGetServiceBag = new Runnable() {
		@Override
		public void run() {
			Log.i(TAG, "mRunnableGetServiceBag, run begin");
			MediaListBean bean = MediaManager.get(COLUMNID_SERVICE_BAG, null,
					null, null, null, null, null, null, null, null, null, 0,
					50, Parameter.get("language"));
			if (mRunning) {
				if (bean != null) {
					mTryTimes =0;
					// An empty listing resets the count but keeps the old list and schedules no
					// retry.
					if (bean.getList() != null && bean.getList().size() > 0) {
						ArrayList<MediaBean> list = new ArrayList<MediaBean>();
						for (MediaBean b : bean.getList()) {
							MediaBean temp = MediaManager.detail(b.getColumnId(),
									b.getId(), 0, 100, null,
									Parameter.get("language"));
							if (!mRunning)
								break;

							if (temp != null)
								list.add(temp);
						}

						if (mRunning) {
							// Only a complete set replaces the list. A partial set keeps the old
							// list and retries after a delay set by the failure count: 1 gives 5
							// s, 2–3 give 20 s, 4–7 give 60 s, and 8 or more give 180 s.
							if (bean.getList().size() == list.size()) {
								mPlList = list;
							} else {
								mTryTimes++;
								long time = 0;
								if (mTryTimes == 1)
									time = 5000;
								else if (mTryTimes < 4)
									time = 20000;
								else if (mTryTimes < 8)
									time = 60000;
								else
									time = 180000;

								mHandler.removeMessages(MSG_GET_SERVICEBAG);
								mHandler.sendEmptyMessageDelayed(
										MSG_GET_SERVICEBAG, time);
							}
						}
					}
				} else {
					// A null listing retries after 10 s, or after 60 s once the shared count
					// passes 5.
					mTryTimes++;
					mHandler.removeMessages(MSG_GET_SERVICEBAG);
					mHandler.sendEmptyMessageDelayed(MSG_GET_SERVICEBAG,
							mTryTimes > 5 ? 60000 : 10000);
				}

				// Listeners hear after every pass, success or failure.
				mHandler.removeMessages(MSG_DONE);
				mHandler.sendEmptyMessage(MSG_DONE);
			}
			Log.i(TAG, "mRunnableGetServiceBag, run end");
		}
	};
}
