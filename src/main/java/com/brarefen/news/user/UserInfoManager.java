/*
 * Singleton that fetches the details of the user whose mobile number Parameter holds, keeps them
 * in mUserInfo, copies name, hangye, sheng and shi back into Parameter, and tells registered
 * listeners on the main thread. The fetch runs as mRunnableUserInfo on the priority thread pool.
 * Results and retries go through a main-looper Handler: MSG_DONE fans out to the listeners, and
 * MSG_GET_USERINFO resubmits the fetch after a delay that grows with each failure. The eager
 * static instance starts the first fetch when the class loads. refresh restarts fetching with the
 * retry count reset, and destroy stops notifications and retries.
 */
package com.brarefen.news.user;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.base.threadpool.ThreadPoolManager;
import com.brarefen.news.discuz.Response;
import com.brarefen.news.discuz.UserInfo;
import com.brarefen.news.discuz.UserInfoInterface;
import com.telnozo.sdk.param.Parameter;

import java.util.ArrayList;

/** 用户详细信息管理类 */
public class UserInfoManager {

	private final static String TAG = "UserInfoManager";
	/**
	 * MSG_GET_USERINFO schedules a retry, and MSG_DONE asks the handler to notify listeners.
	 */
	private static final int MSG_GET_USERINFO = 0x01;
    private static final int MSG_DONE         = 0x02;
    
    private static UserInfoManager instance = new UserInfoManager();
    private ArrayList<UserInfoDoneListener> mListenerList = new ArrayList<UserInfoDoneListener>();
	private UserInfo mUserInfo = null;
	/**
	 * Read on both the pool thread and the main thread. init and refresh set it, and destroy
	 * clears it.
	 */
	private boolean mRunning = true;
	/** 尝试获取用户信息次数  */
	private volatile int mTryTimes = 0;
	
	/**
	 * Lock for every read and write of mListenerList.
	 */
	private Object mSyncObj = new Object();
	
    private Runnable mRunnableUserInfo = new Runnable() {
        @Override
        public void run() {
        	Log.i(TAG, "mRunnableUserInfo, run begin");
        	// Blocking call, which is why the runnable is only ever submitted to the thread pool.
        	Response response = UserInfoInterface.pullInfo(Parameter.getMobile());
        	
        	if (mRunning) {
        		if (response != null && response.statusCode == Response.PULL_INFO_SUCCESS) { // 获取用户详细信息成功
                	mUserInfo = response.userInfo;
                	// 获取到用户信息，立即更新本地存储用户信息
                	Parameter.setName(response.userInfo.name);
                	Parameter.setHangye(response.userInfo.hangye);
                	Parameter.setSheng(response.userInfo.sheng);
                	Parameter.setShi(response.userInfo.shi);
                } else if (response == null || response.statusCode == Response.PULL_INFO_FAIL) { // 获取用户信息失败，重新获取
                	long delay = 0;
                	mTryTimes ++;
                	// 重试次数越多，间隔越长
                	if (mTryTimes == 1) {
                		delay = 1000*5;
                	} else if (mTryTimes < 4) {
                		delay = 1000*20;
                	} else if (mTryTimes < 8 ) {
                		delay = 1000*60;
                	} else {
                		delay = 1000*60*3;
                	}
                	// Removing first keeps at most one retry pending.
                	mHandler.removeMessages(MSG_GET_USERINFO);
                	mHandler.sendEmptyMessageDelayed(MSG_GET_USERINFO, delay);
                }
                // Listeners hear after every attempt, failures included, and get whatever
                // mUserInfo currently holds, which may be null.
                mHandler.removeMessages(MSG_DONE);
                mHandler.sendEmptyMessage(MSG_DONE);
        	}
        	Log.i(TAG, "mRunnableUserInfo, run end");
        }
    };

    /**
     * Bound to the main looper, so listener callbacks and retry submissions run on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
        	if (mRunning) {
	            switch(msg.what) {
	            case MSG_DONE : // 通知监听者
                    synchronized(mSyncObj) {
                        if (mListenerList.size() > 0) {
                            for(UserInfoDoneListener listener : mListenerList) {
                                listener.done(mUserInfo);
                            }
                        }
                    }
                    break;
	            case MSG_GET_USERINFO: // 重新获取用户信息
	            	// Drops any queued copy of the runnable before submitting, so retries do not
	            	// pile up in the executor.
	            	ThreadPoolManager.getInstance()
                    	.getPriorityExecutor()
                    	.remove(mRunnableUserInfo);
	            	ThreadPoolManager.getInstance()
                    	.getPriorityExecutor()
                    	.execute(mRunnableUserInfo);
	            	break;
	            default:
	            	break;
	            }
        	}
        }
    };

    private UserInfoManager() {
        mRunning = true;
        init();
    }

    /**
     * Unlike refresh, also clears the stored user info.
     */
    public void init() {
    	mUserInfo = null;
    	mRunning = true;
    	mTryTimes = 0;
    	
    	ThreadPoolManager.getInstance()
        	.getPriorityExecutor()
        	.remove(mRunnableUserInfo);
    	ThreadPoolManager.getInstance()
    		.getPriorityExecutor()
    		.execute(mRunnableUserInfo);
    }
    
    /** 重新获取用户信息 */
    public void refresh() {
    	mTryTimes = 0;
    	mRunning = true;
    	ThreadPoolManager.getInstance()
	    	.getPriorityExecutor()
	    	.remove(mRunnableUserInfo);
    	ThreadPoolManager.getInstance()
	    	.getPriorityExecutor()
	    	.execute(mRunnableUserInfo);
    }
    
    public static UserInfoManager getInstance() {
        return instance;
    }
    
    public void setUserInfo(UserInfo userInfo) {
    	mUserInfo = userInfo;
    }
    
    public UserInfo getUserInfo() {
    	return mUserInfo;
    }
    
    /**
     * Only clears the flag. A fetch already running completes, but its result is discarded and no
     * retry or notification follows.
     */
    public void destroy() {
        mRunning = false;
    }
    
    public void addListener(UserInfoDoneListener listener) {
        // Null is ignored, but the same listener added twice is notified twice.
        if (listener != null) {
            synchronized(mSyncObj) {
                mListenerList.add(listener);
            }
        }
    }
    
    public void removeListener(UserInfoDoneListener listener) {
        synchronized(mSyncObj) {
            mListenerList.remove(listener);
        }
    }
    
    public interface UserInfoDoneListener {
        
        /** 获取用户信息完成 
         * @param userInfo 用户信息，未获取到时为 null */
        public void done(UserInfo userInfo);
    }
}
