/*
 * Keeps an in-memory cache of the current user's subscription packages and uses it to decide
 * whether a media item may play. One runnable, run on the pooled priority executor, fetches the
 * valid list and then the full list. It stores each non-null result under mSyncObj and posts one
 * message per list to a main-looper handler, which gives each listener a copy. If either list is
 * still null after a run, the handler is asked to rerun the fetch after a growing delay. Getters,
 * Authen and SubscribeJustNow start a fetch when a needed list is null, and destroy stops all
 * notifications and retries.
 */
package com.telnozo.sdk.mediautil;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.base.threadpool.ThreadPoolManager;
import com.telnozo.sdk.media.MediaBean;
import com.telnozo.sdk.param.Parameter;
import com.telnozo.sdk.soap.SoapClient;
import com.telnozo.sdk.soap.SubscribeBean;

import java.util.ArrayList;

/**
 * 用户订购记录信息管理器
 */
public class SubscribeRecordManager {
    private static final String TAG = SubscribeRecordManager.class.getSimpleName();

    /**
     * Message codes shared by the runnable and the handler: MSG_GET_RECORD reruns the fetch, and
     * the other two tell the valid-list or all-list listeners that a fetch step finished.
     */
    private static final int MSG_GET_RECORD = 1;
    private static final int MSG_DONE_VALID = 2;
    private static final int MSG_DONE_ALL = 3;

    /**
     * 有效订购列表实时刷新监听器
     */
    public interface SubscribeValidListener{
        void done(ArrayList<SubscribeBean> validList);
    }

    /**
     * 全部订购列表实时刷新监听器
     */
    public interface SubscribeAllListener{
        void done(ArrayList<SubscribeBean> allList);
    }

    /**
     * Return values of Authen; AUTHEN_UNKNOWN is returned while the valid list is still null, or
     * when the only non-matching packages seen include a PVOD_ one.
     */
    public static final int AUTHEN_SUCCESS = 1; // 鉴权成功，可以播放
    public static final int AUTHEN_FAIL    = 2; // 鉴权失败
    /**
     * 未知状态，订购记录未准备好
     */
    public static final int AUTHEN_UNKNOWN = 3;

    /**
     * 有效订购列表监听器
     */
    private ArrayList<SubscribeValidListener> mSubscribeValidListenerList = new ArrayList<SubscribeValidListener>();
    /**
     * 全部订购列表监听器
     */
    private ArrayList<SubscribeAllListener> mSubscribeAllListenerList = new ArrayList<SubscribeAllListener>();

    /**
     * 所有盒子订购包：包括已经到期的
     */
    private ArrayList<SubscribeBean> mRecordAllList = null;
    /**
     * 有效的订购包
     */
    private ArrayList<SubscribeBean> mRecordValidList = null;

    /**
     * 当前是否正在获取
     */
    private volatile boolean mGetting = false;

    /**
     * Guards both cached lists and both listener lists; the handler holds it while calling
     * listeners, so listener code runs inside this lock.
     */
    private Object mSyncObj = new Object();

    /**
     * Cleared only by destroy and never set back to true in this class, so after destroy the
     * handler ignores every message and the runnable stops notifying and retrying.
     */
    private boolean mRunning = true;

    /**
     * 重试的次数
     */
    private int mTryTimes = 0;

    /**
     * Eager singleton: the constructor starts the first fetch as soon as the class is initialised.
     */
    private static SubscribeRecordManager instance = new SubscribeRecordManager();

    private SubscribeRecordManager(){
        getRecordFromNet();
    }

    /**
     * Clears mGetting before calling getRecordFromNet so a new fetch is queued even if one is
     * marked in flight, and empties the cache so getters return null and Authen returns
     * AUTHEN_UNKNOWN until fresh data arrives.
     */
    public void SubscribeJustNow() {
        mGetting = false;
        synchronized (mSyncObj) {
            mRecordValidList = null;
            mRecordAllList = null;
        }
        getRecordFromNet();
    }

    public void init(){
        SubscribeJustNow();
    }

    /**
     * mGetting lets only one fetch be started from here at a time; removing before executing drops
     * a copy still waiting in the executor queue, so the runnable is queued at most once.
     */
    public void getRecordFromNet(){
        if(!mGetting){
            //发送
            mTryTimes = 0;
            mGetting = true;
            // 清除线程池队列里等待的，再发送请求
            ThreadPoolManager.getInstance().getPriorityExecutor().remove(mRunnableGetSubscribeRecord);
            ThreadPoolManager.getInstance().getPriorityExecutor().execute(mRunnableGetSubscribeRecord);
        }
    }

    /**
     * 销毁
     */
    public void destroy(){
        mRunning = false;
    }

    /**
     * 网络请求
     */
    private Runnable mRunnableGetSubscribeRecord = new Runnable() {

        @Override
        public void run() {
            Log.i(TAG, "mRunnableGetSubscribeRecord, run begin");
            // For the "defaultuser" account no request is made, both lists keep their current
            // values, and the run only clears mGetting.
            if (!Parameter.get("user").equals("defaultuser")) {
                //getSubscribeList() 缺少返回码，无法根据返回码进行重试。因此这里只关注是否为null
                ArrayList<SubscribeBean> tempRecordList = SoapClient.getSubscribeList(Parameter.get("user"), 1);
                // A null reply keeps the previously cached list rather than wiping it.
                if(tempRecordList != null){
                    synchronized (mSyncObj) {
                        mRecordValidList = tempRecordList;
                    }
                }
                // Checked between the two requests, so a destroy during the first request skips
                // the second request, all notifications and the retry.
                if (mRunning) {
                    //通知监听器，有效数据更新
                    /**
                     * 通过handler把回调事件放到主线程的MessageQueue中去执行
                     */
                    mHandler.sendEmptyMessage(MSG_DONE_VALID);

                    // Argument 0 asks for every package, including expired ones, while 1 above
                    // asked for the valid ones only.
                    tempRecordList = SoapClient.getSubscribeList(Parameter.get("user"), 0);
                    if(tempRecordList != null){
                        synchronized (mSyncObj) {
                            mRecordAllList = tempRecordList;
                        }
                    }
                    //通知监听器，全部数据更新了
                    mHandler.sendEmptyMessage(MSG_DONE_ALL);
                    // A retry is scheduled if either list is still null, even when a list is null
                    // only because this run's reply failed.
                    if (mRecordAllList == null || mRecordValidList == null) {
                        //如果链接失败会一直发送新连接，确保用户数据加载成功
                        long delayTime = 0;
                        mTryTimes++;
                        // Backoff by attempt count: attempt 1 waits 5 s, attempts 2 and 3 wait 20
                        // s, attempts 4 to 7 wait 60 s, and from attempt 8 on every retry waits
                        // 180 s; retries started by the handler do not reset the count, only a
                        // call to getRecordFromNet or a run where both lists are present does.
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
                        // Removing a pending retry first keeps at most one scheduled retry.
                        mHandler.removeMessages(MSG_GET_RECORD);
                        mHandler.sendEmptyMessageDelayed(MSG_GET_RECORD, delayTime);
                    }else{
                        mTryTimes = 0;
                    }
                }
            }
            // Cleared at the end of every run, so getRecordFromNet can start a new fetch while a
            // handler retry is still pending.
            mGetting = false;
            Log.i(TAG, "mRunnableGetSubscribeRecord, run end");
        }
    };

    /**
     * 通知监听事件的handler，消息队列
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()){
        // Runs on the main thread, so listeners are always called there regardless of which thread
        // fetched the data.
        public void handleMessage(android.os.Message msg) {
            if(mRunning){
                switch (msg.what) {
                    // Reruns the fetch without touching mGetting or mTryTimes.
                    case MSG_GET_RECORD:
                        // 清除线程池队列里等待的，再发送请求
                        ThreadPoolManager.getInstance().getPriorityExecutor().remove(mRunnableGetSubscribeRecord);
                        ThreadPoolManager.getInstance().getPriorityExecutor().execute(mRunnableGetSubscribeRecord);
                        break;

                    case MSG_DONE_VALID:
                        synchronized (mSyncObj) {
                            if(mSubscribeValidListenerList.size() > 0){
                                for(SubscribeValidListener listener : mSubscribeValidListenerList){
                                    if(mRecordValidList == null){
                                        listener.done(mRecordValidList);
                                    }else{
                                        // Each listener gets its own shallow copy, so changing the
                                        // list does not alter the cache, though the SubscribeBean
                                        // objects are shared; a null list is passed on as null.
                                        listener.done((ArrayList<SubscribeBean>)mRecordValidList.clone());
                                    }
                                }
                            }
                        }
                        break;

                    case MSG_DONE_ALL:
                        synchronized (mSyncObj) {
                            if(mSubscribeAllListenerList.size() > 0)
                                for(SubscribeAllListener listener : mSubscribeAllListenerList){
                                    if(mRecordAllList == null){
                                        listener.done(mRecordAllList);
                                    }else{
                                        listener.done((ArrayList<SubscribeBean>)mRecordAllList.clone());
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
     * 单例
     * @return
     */
    public static SubscribeRecordManager getInstance() {
        return instance;
    }

    /**
     * 是否存在全部订购记录
     * @return
     */
    public boolean hasAnyList(){
        boolean result = false;
        synchronized (mSyncObj) {
            if(mRecordAllList != null && mRecordAllList.size() > 0){
                result = true;
            }
        }
        return result;
    }
    /**
     * 直接获取全部的列表
     * @return
     */
    public ArrayList<SubscribeBean> getAllList(){
        // Returns a shallow copy, or null after starting a fetch when nothing is cached; callers
        // see the data later through an all-list listener.
        ArrayList<SubscribeBean> getAllList = null;
        synchronized (mSyncObj) {
            if(mRecordAllList == null){
                getRecordFromNet();
            }else{
                getAllList = (ArrayList<SubscribeBean>)mRecordAllList.clone();
            }
        }
        return getAllList;
    }

    /**
     * 获取用户是否存在有效的订购记录
     * @return
     */
    public boolean hasValidList(){
        boolean result = false;
        synchronized (mSyncObj) {
            if(mRecordValidList != null && mRecordValidList.size() > 0){
                result = true;
            }
        }
        return result;
    }
    /**
     * 直接获取有效的订购列表
     * @return
     */
    public ArrayList<SubscribeBean> getValidList(){
        // Same as getAllList but for the valid list: null now, with a fetch started, when nothing
        // is cached.
        ArrayList<SubscribeBean> getValidList = null;
        synchronized (mSyncObj) {
            if(mRecordValidList == null){
                getRecordFromNet();
            }else{
                getValidList = (ArrayList<SubscribeBean>)mRecordValidList.clone();
            }
        }
        return getValidList;
    }

    /**
     * 鉴权接口
     * @param mediaBean 输入参数，包含类型和计费
     * @return AUTHEN_SUCCESS、AUTHEN_FAIL 或 AUTHEN_UNKNOWN
     */
    public int Authen(MediaBean mediaBean) {
        // Defaults to AUTHEN_FAIL, which covers a null mediaBean, the "defaultuser" account and an
        // empty valid list; items with meta below 0 or price 0 or less succeed with no lookup.
        int result = AUTHEN_FAIL;
        //参数判空增加适当的容错率
        if (mediaBean != null) {
            // 免费资源，直接鉴权成功
            if (mediaBean.getMeta() < 0 || mediaBean.getPrice() <= 0) {
                result = AUTHEN_SUCCESS;
            } else {
                if (!Parameter.get("user").equals("defaultuser")) {
                    if (mRecordValidList == null) {
                        //当前订购数据还未准备成功，尝试从网络拿
                        getRecordFromNet();
                        // 未知状态
                        result = AUTHEN_UNKNOWN;
                    } else {
                        synchronized (mSyncObj) {
                            if (mRecordValidList.size() > 0) {
                                // Meta 5 or 0 selects the live prefix and every other meta keeps
                                // the VOD prefix, e.g. meta 3 needs a PVOD_ or PALL_ package.
                                String serviceId = "PVOD_"; // 默认为回看

                                // 判断直播和点播
                                if (mediaBean.getMeta() == 5 || mediaBean.getMeta() == 0) {
                                    serviceId = "PLIVE_";
                                }
                                // Set when a PVOD_ package that does not match is seen; a later
                                // match clears it before breaking, so only a list with no match
                                // turns the result into AUTHEN_UNKNOWN.
                                boolean is3PVod = false;
                                for (SubscribeBean subscribeBean : mRecordValidList) {
                                    if (subscribeBean.getService_id() != null) {
                                        // Example for meta 5: [PVOD_a, PLIVE_b] gives
                                        // AUTHEN_SUCCESS at PLIVE_b; [PVOD_a] gives
                                        // AUTHEN_UNKNOWN; for meta 3, [PLIVE_b] alone leaves
                                        // AUTHEN_FAIL.
                                        if (subscribeBean.getService_id().startsWith("PALL_") || subscribeBean.getService_id().startsWith(serviceId)) {
                                            //PALL 或与当前类型匹配的订购包，鉴权成功
                                            is3PVod = false;
                                            result = AUTHEN_SUCCESS;
                                            break;
                                        } else if(subscribeBean.getService_id().startsWith("PALL_") ||
                                                  subscribeBean.getService_id().startsWith("PLIVE_") ){
                                            //直播订购，继续查看是否有正确的点播订购
                                        } else if (subscribeBean.getService_id().startsWith("PVOD_")) {
                                            //当前包为点播回看包，并非当前资源包，则尝试继续向下查找
                                            is3PVod = true;
                                        }
                                    }
                                }
                                // 存在点播包但不匹配当前资源，返回未知状态
                                if (is3PVod) {
                                    result = AUTHEN_UNKNOWN;
                                }
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * 添加订购记录监听器接口
     * @param mSubscribeListener
     */
    public void addSubscribeValidListener(SubscribeValidListener mSubscribeListener){
        // Null listeners are ignored; a listener added twice is called twice per notification.
        if(mSubscribeListener != null){
            synchronized (mSyncObj) {
                mSubscribeValidListenerList.add(mSubscribeListener);
            }
        }
    }

    /**
     * 添加订购记录监听器接口
     * @param mSubscribeListener
     */
    public void addSubscribeAllListener(SubscribeAllListener mSubscribeListener){
        if(mSubscribeListener != null){
            synchronized (mSyncObj) {
                mSubscribeAllListenerList.add(mSubscribeListener);
            }
        }
    }
}
