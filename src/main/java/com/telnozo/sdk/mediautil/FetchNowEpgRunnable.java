/*
 * Looks up the program on at a channel for one queued request and reports the outcome through a
 * Handler. FetchNowEpgRunnableManager runs these tasks one at a time on a media thread pool. The
 * Handler gets FETCH_START and then FETCH_DONE, both carrying the param under PARAM, and the
 * second also carrying the result under RESULT. runnableDone then lets the queue move on.
 */
package com.telnozo.sdk.mediautil;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.telnozo.sdk.epg.EPGBean;
import com.telnozo.sdk.epg.EPGManager;

import java.util.ArrayList;

/***
 * 获取频道正在播放的节目runnable
 */
public class FetchNowEpgRunnable implements Runnable {
    private static final String TAG = FetchNowEpgRunnable.class.getSimpleName();

    /***
     * handler 提供的三种消息
     */
    public static final int FETCH_START = 1512456166;
    public static final int FETCH_CANCEL = 1512456167;
    public static final int FETCH_DONE = 1512456168;

    /**
     * Bundle keys: PARAM holds the FetchNowEpgParam, RESULT the EPGBean or null.
     */
    public static final String PARAM = "Param";
    public static final String RESULT = "RESULT";

    FetchNowEpgParam mFetchParam = null;
    Handler mHandler = null;
    /**
     * When true, the manager may drop this task while it waits and send FETCH_CANCEL to its
     * Handler instead.
     */
    boolean mCancelable = false;

    public FetchNowEpgRunnable(FetchNowEpgParam param, Handler h){
        mFetchParam = param;
        mHandler = h;
    }

    public FetchNowEpgRunnable(FetchNowEpgParam param, Handler h, boolean cancelable){
        mFetchParam = param;
        mHandler = h;
        mCancelable = cancelable;
    }

    /**
     * Does nothing if the handler or the param is null. Otherwise it posts FETCH_START, fetches on
     * the calling worker thread, then posts FETCH_DONE. Either way it then tells the manager it
     * is done, so the next queued task starts.
     */
    @Override
    public void run() {
        Log.i(TAG, "run begin");
        if(mHandler != null && mFetchParam != null){
            Message msgBegin = new Message();
            msgBegin.what = FETCH_START;
            Bundle data = new Bundle();
            data.putSerializable(PARAM, mFetchParam);
            msgBegin.setData(data);
            mHandler.sendMessage(msgBegin);

            ArrayList<EPGBean> epgList = EPGManager.get(mFetchParam.mediaId, mFetchParam.utc, mFetchParam.lang);
            EPGBean nowEpg = null;
            // The first entry returned is taken as the program on now; a null or empty list gives
            // a null RESULT.
            if(epgList != null && epgList.size() > 0){
                nowEpg = epgList.get(0);
            }

            Message msgDone = new Message();
            msgDone.what = FETCH_DONE;
            Bundle data1 = new Bundle();
            data1.putSerializable(PARAM, mFetchParam);
            data1.putSerializable(RESULT, nowEpg);
            msgDone.setData(data1);
            mHandler.sendMessage(msgDone);
        }
        FetchNowEpgRunnableManager.runnableDone();
        Log.i(TAG, "run end");
    }
}
