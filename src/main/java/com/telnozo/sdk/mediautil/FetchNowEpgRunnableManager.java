/*
 * Runs fetch tasks one at a time on the media thread pool, with index 0 of a static list as the
 * running task. add queues a task and starts it only if the list was empty. Each task calls
 * runnableDone when it ends, which removes the head and starts the next. All list access holds one
 * lock.
 */
package com.telnozo.sdk.mediautil;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.base.threadpool.ThreadPoolManagerForMedia;

import java.util.ArrayList;

public class FetchNowEpgRunnableManager {
    private static final String TAG = FetchNowEpgRunnableManager.class.getSimpleName();

    private static Object mSyncObject = new Object();
    private static final int MAX_RUNNABLE = 2;
    private static ArrayList<FetchNowEpgRunnable> mFetchRunnableList = new ArrayList<FetchNowEpgRunnable>();

    public static void add(FetchNowEpgRunnable runnable){
        synchronized (mSyncObject){
            // While two or more tasks are queued and the waiter at index 1 is cancelable, it is
            // removed and its Handler gets FETCH_CANCEL; the running head is never evicted.
            // Example: [A, B cancelable] plus C gives [A, C]; if B is not cancelable, C queues
            // behind it.
            while(mFetchRunnableList.size() >= MAX_RUNNABLE && mFetchRunnableList.get(1).mCancelable){
                Message msg = new Message();
                msg.what = FetchNowEpgRunnable.FETCH_CANCEL;
                Bundle data = new Bundle();
                data.putSerializable(FetchNowEpgRunnable.PARAM, mFetchRunnableList.get(1).mFetchParam);
                msg.setData(data);
                mFetchRunnableList.get(1).mHandler.sendMessage(msg);
                mFetchRunnableList.remove(1);
                Log.i(TAG, "remove old");
            }
            // A task whose param equals a queued one is dropped, and this check runs after the
            // eviction above.
            for(int i = 0; i < mFetchRunnableList.size(); i++){
                FetchNowEpgParam fetchNowEpgParam = mFetchRunnableList.get(i).mFetchParam;
                if(fetchNowEpgParam != null && fetchNowEpgParam.equals(runnable.mFetchParam)){
                    Log.i(TAG, "add the same FetchParam, give up");
                    return;
                }
            }
            Log.i(TAG, "add new");
            mFetchRunnableList.add(runnable);
            // A task added behind others is started later by runnableDone.
            if(1 == mFetchRunnableList.size()){
                Log.i(TAG, "send runnable to run");
                ThreadPoolManagerForMedia.getInstance().getPriorityExecutor().execute(mFetchRunnableList.get(0));
            }
        }
    }

    /**
     * Called by each task at the end of its run. It drops index 0 and starts the new head. On an
     * empty queue it does nothing.
     */
    public static void runnableDone(){
        synchronized (mSyncObject){
            Log.i(TAG, "runnableDone");
            if(mFetchRunnableList.size() > 0){
                mFetchRunnableList.remove(0);//remove处理完成的任务

                if(mFetchRunnableList.size() > 0){
                    Log.i(TAG, "send runnable to run");
                    ThreadPoolManagerForMedia.getInstance().getPriorityExecutor().execute(mFetchRunnableList.get(0));
                }
            }
        }
    }

    /**
     * Empties the queue without sending FETCH_CANCEL.
     */
    public static void exit(){
        synchronized (mSyncObject){
            mFetchRunnableList.clear();
        }
    }
}
