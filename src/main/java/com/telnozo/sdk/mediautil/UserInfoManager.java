/*
 * Loads the current user's info from the SOAP service on a pooled background thread and announces
 * it to listeners on the main thread. The runnable stores the bean on a 200 reply. On a null reply
 * or a 403 it schedules a delayed rerun through the handler with a growing delay. Every run that
 * still sees mRunning set posts one MSG_DONE, and the handler then passes the current bean,
 * possibly null, to each listener under mSyncObj.
 */
package com.telnozo.sdk.mediautil;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.base.threadpool.ThreadPoolManager;
import com.telnozo.sdk.param.Parameter;
import com.telnozo.sdk.soap.SoapClient;
import com.telnozo.sdk.soap.UserBean;

import java.util.ArrayList;

/**
 * 用户信息管理器
 */
public class UserInfoManager {

    private static final String TAG = UserInfoManager.class.getSimpleName();

    /**
     * MSG_GET_USERINFO reruns the request; MSG_DONE notifies listeners.
     */
    private static final int MSG_GET_USERINFO = 1;
    private static final int MSG_DONE = 2;

    /**
     * 用户信息初始化成功的监听器
     */
    private ArrayList<UserInfoDoneListener> mListenerList= new ArrayList<UserInfoDoneListener>();

    /**
     * 单例实例
     */
    private static UserInfoManager instance = new UserInfoManager();

    /**
     * 订购用户信息
     */
    private UserBean mUserBean = null;

    /**
     * Cleared by destroy, but init and refresh set it back to true, so either call restarts
     * requests and notifications.
     */
    private boolean mRunning = true;

    /**
     * 重试的次数
     */
    private volatile int mTryTimes = 0;

    private Object mSyncObj = new Object();

    /**
     * 网络请求
     */
    private Runnable mRunnableUserInfo = new Runnable() {

        @Override
        public void run() {
            Log.i(TAG, "mRunnableUserInfo, run begin");
            SoapClient.UserBeanResponse response = SoapClient.getUserInfo(Parameter.get("user"));
            if (mRunning) {
                // Only a 200 reply replaces the bean; any status other than 200 or 403 leaves it
                // unchanged and schedules no retry.
                if (response!= null && response.statusCode == 200) { // 正常返回
                    mTryTimes = 0;
                    mUserBean = response.bean;
                } else if (response == null || response.statusCode == 403) { // 链接失败或者返回403
                    //如果链接失败会一直发送新连接，确保用户数据加载成功
                    long delayTime = 0;
                    mTryTimes++;
                    // Delay by attempt: 1 gives 5 s, 2 and 3 give 20 s, 4 to 7 give 60 s, and 8 or
                    // more give 180 s.
                    if (mTryTimes == 1) {
                        //5s
                        delayTime = 5000;
                    } else if (mTryTimes < 4) {
                        //20s
                        delayTime = 20000;
                    } else if (mTryTimes < 8) {
                        //60s
                        delayTime = 60000;
                    } else {
                        delayTime = 180000;
                    }
                    mHandler.removeMessages(MSG_GET_USERINFO);
                    mHandler.sendEmptyMessageDelayed(MSG_GET_USERINFO, delayTime);
                }
                // Removing first collapses a pending notification, so listeners are told once per
                // run even after a failure.
                mHandler.removeMessages(MSG_DONE);
                mHandler.sendEmptyMessage(MSG_DONE);
            }
            Log.i(TAG, "mRunnableUserInfo, run end");
        }
    };

    /**
     * 通知监听事件的handler，消息队列
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(android.os.Message msg) {
            if (mRunning) {
                switch (msg.what) {
                    case MSG_GET_USERINFO:
                        // 清除线程池队列里等待的，再发送请求
                        ThreadPoolManager.getInstance().getPriorityExecutor().remove(mRunnableUserInfo);
                        ThreadPoolManager.getInstance().getPriorityExecutor().execute(mRunnableUserInfo);
                        break;

                    case MSG_DONE:
                        synchronized (mSyncObj) {
                            if (mListenerList.size() > 0) {
                                for (UserInfoDoneListener mHandlerUserInfoListener : mListenerList) {
                                    // Listeners get the shared bean itself, which is null until
                                    // the first 200 reply or after init.
                                    mHandlerUserInfoListener.done(mUserBean);
                                }
                            }
                        }
                        break;

                    default:
                        break;
                }
            }
        };
    };

    /**
     * Runs while the static instance is created, so the first request is queued when the class is
     * initialised.
     */
    private UserInfoManager(){
        //初始化默认就开启用户请求
        mRunning = true;
        init();
    }

    /**
     * 基本信息初始化，清空当前用户信息并开始请求
     */
    public void init(){
        // Unlike refresh, init drops the stored bean, so getUserBean returns null until a new 200
        // reply arrives.
        mTryTimes = 0;
        mUserBean = null;
        mRunning = true;
        // 清除线程池队列里等待的，再发送请求
        ThreadPoolManager.getInstance().getPriorityExecutor().remove(mRunnableUserInfo);
        ThreadPoolManager.getInstance().getPriorityExecutor().execute(mRunnableUserInfo);
    }

    /**
     * Keeps the current bean while re-requesting, so readers still see old data during the
     * request.
     */
    public void refresh(){
        mTryTimes = 0;
        mRunning = true;
        // 清除线程池队列里等待的，再发送请求
        ThreadPoolManager.getInstance().getPriorityExecutor().remove(mRunnableUserInfo);
        ThreadPoolManager.getInstance().getPriorityExecutor().execute(mRunnableUserInfo);
    }

    /**
     * 单例
     * @return
     */
    public static UserInfoManager getInstance(){
        return instance;
    }

    /**
     * 设置用户信息，仅在已有用户信息时替换
     * @param ub
     */
    public void setUserInfo(UserBean ub) {
        // Before the first successful load, or after init, the stored bean is null and this call
        // has no effect.
        if(mUserBean != null){
            mUserBean = ub;
        }
    }

    /**
	 * 获取用户基本信息
	 * @return
	 */
	public UserBean getUserBean(){
		return mUserBean;
	}

    /**
     * 销毁UserInfoManager
     */
	public void destroy(){
        // Stops notifications and retry scheduling until init or refresh is called again.
        mRunning = false;
	}

    /**
     * 添加用户信息监听器
     * @param mListener
     */
    public void addListener(UserInfoDoneListener mListener){
        if(mListener != null){
            synchronized (mSyncObj) {
                mListenerList.add(mListener);
            }
        }
    }

    /**
     * 移除用户信息监听器
     * @param mListener
     */
    public void removeListener(UserInfoDoneListener mListener){
        synchronized (mSyncObj) {
            mListenerList.remove(mListener);
        }
    }

    /**
     * 用户信息初始化成功的监听器接口
     */
    public interface UserInfoDoneListener{
        void done(UserBean ub);
    }
}
