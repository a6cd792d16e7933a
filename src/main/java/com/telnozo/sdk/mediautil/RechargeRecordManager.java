/*
 * Caches the user's asset records fetched from the SOAP service and tells listeners on the main
 * thread after each fetch. The constructor starts the first fetch. getRecordFromNet queues a pool
 * task unless mGetting shows one has started, and a failed fetch reposts the same task through a
 * main-looper Handler with a growing delay. RechargeJustNow clears the cache and the guard to
 * force a new fetch, and destroy makes the Handler ignore every later message.
 */
package com.telnozo.sdk.mediautil;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.base.threadpool.ThreadPoolManager;
import com.telnozo.sdk.param.Parameter;
import com.telnozo.sdk.soap.AssetBean;
import com.telnozo.sdk.soap.SoapClient;

import java.util.ArrayList;

/**
 * 充值记录管理类，会保存用户最新的充值记录。
 * 业务层如果在操作充值之后使用本类，在成功充值后必须调用 RechargeJustNow() 接口
 *
 */

public class RechargeRecordManager {
	private static final String TAG = RechargeRecordManager.class
			.getSimpleName();
	private static RechargeRecordManager instance = new RechargeRecordManager();

	private static final int MSG_GET_RECORD = 1;
	private static final int MSG_DONE = 2;
	
	public interface RechargeRecordListener {
		public void done(ArrayList<AssetBean> list);
	}

	private ArrayList<RechargeRecordListener> mRechargeListenerList = new ArrayList<RechargeRecordListener>();
	private ArrayList<AssetBean> mRecordList = null;

	/**
	 * Set by getRecordFromNet and cleared when the task ends; retries sent through the Handler run
	 * without setting it.
	 */
	private volatile boolean mGetting = false;
	private Object mSyncObj = new Object();
	private boolean mRunning = true;
	private int mTryTimes = 0;

	private RechargeRecordManager() {
		getRecordFromNet();
	}

	public void RechargeJustNow() {
		mTryTimes = 0;
		mGetting = false;
		synchronized (mSyncObj) {
			mRecordList = null;
		}
		getRecordFromNet();
	}

	public void init() {
		RechargeJustNow();
	}

	public void getRecordFromNet() {
		if (mGetting)
			return;

		mTryTimes = 0;
		mGetting = true;
		ThreadPoolManager.getInstance().getPriorityExecutor()
				.remove(mRunnableGetRechargeRecord);
		ThreadPoolManager.getInstance().getPriorityExecutor()
				.execute(mRunnableGetRechargeRecord);
	}

	public void destroy() {
		mRunning = false;
	}

	public static RechargeRecordManager getInstance() {
		return instance;
	}

	public boolean hasList() {
		synchronized (mSyncObj) {
			if (mRecordList != null && mRecordList.size() > 0)
				return true;
			return false;
		}
	}

	public ArrayList<AssetBean> getList() {
		synchronized (mSyncObj) {
			// Returns null, not an empty list, while nothing is cached, and starts a fetch; the
			// data arrives later through a listener.
			if (mRecordList == null) {
				getRecordFromNet();
				return null;
			} else
				return (ArrayList<AssetBean>) mRecordList.clone();
		}
	}

	public void addRechargeListener(RechargeRecordListener listener) {
		if (listener == null)
			return;
		synchronized (mSyncObj) {
			mRechargeListenerList.add(listener);
		}
	}

	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (!mRunning)
				return;

			switch (msg.what) {
			case MSG_GET_RECORD:
				ThreadPoolManager.getInstance().getPriorityExecutor()
						.remove(mRunnableGetRechargeRecord);
				ThreadPoolManager.getInstance().getPriorityExecutor()
						.execute(mRunnableGetRechargeRecord);
				break;
			case MSG_DONE:
				synchronized (mSyncObj) {
					if (mRechargeListenerList.size() > 0) {
						// Each listener gets its own shallow copy, or null if nothing is cached.
						for (RechargeRecordListener listener : mRechargeListenerList)
							listener.done(mRecordList == null ? mRecordList
									: (ArrayList<AssetBean>) mRecordList
											.clone());
					}
				}
				break;
			default:
				break;
			}
		}
	};

	private Runnable mRunnableGetRechargeRecord = new Runnable() {
		@Override
		public void run() {
			Log.i(TAG, "mRunnableGetRechargeRecord, run begin");
			// For this one user no records are fetched, no retry is posted and listeners are not
			// called.
			if (!Parameter.get("user").equals("samplevendor")) {   //该用户不使用报表接口
				ArrayList<AssetBean> list = SoapClient.getAssetList(Parameter.get("user"), 0, System.currentTimeMillis() / 1000, 1, 1000);
				if (list != null) {
					mTryTimes = 0;
					synchronized (mSyncObj) {
						mRecordList = list;
					}
				} else {
					// On failure the old list is kept and a retry is posted: failure 1 waits 5 s,
					// 2–3 wait 20 s, 4–7 wait 60 s, and later ones wait 180 s.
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

					mHandler.removeMessages(MSG_GET_RECORD);
					mHandler.sendEmptyMessageDelayed(MSG_GET_RECORD, time);
				}

				if (mRunning)
					mHandler.sendEmptyMessage(MSG_DONE);
			}

			// Cleared at the end, so a getRecordFromNet called mid-fetch is ignored until this
			// pass ends, unless RechargeJustNow cleared it first.
			mGetting = false;
			Log.i(TAG, "mRunnableGetRechargeRecord, run end");
		}
	};
}
