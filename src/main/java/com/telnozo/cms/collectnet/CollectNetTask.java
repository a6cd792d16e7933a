/*
 * Runs one collect operation on a background thread, chosen by target: delete one entry by id,
 * delete all for an mpno, or fetch the list for an mpno. All inputs come from the constructor, and
 * the execute arguments are ignored. onPostExecute routes the result to the listener method that
 * matches the same target.
 */
package com.telnozo.cms.collectnet;

import android.os.AsyncTask;

import com.telnozo.cms.media.MediaBean;
import com.telnozo.cms.media.MediaUtil;

import java.util.ArrayList;

public class CollectNetTask extends AsyncTask<String, Integer, Object>{

	private CollectNetAsyncTaskDoneListener listener = null;
	
	public int target = TARGET_GET_ALL ;
	public static final int TARGET_DELETE_ONE = 1;
	public static final int TARGET_DELETE_ALL = 2;
	public static final int TARGET_GET_ALL = 3;
	private String id = null;
	private String mpno = null;
	private String cookie = null;
	
	public CollectNetTask(CollectNetAsyncTaskDoneListener listener ,int target , String id , String mpno , String cookie){
		this.listener = listener;
		this.target = target ;
		this.id = id ;
		this.mpno = mpno ;
		this.cookie = cookie ;
	}
	
    @Override
    protected Object doInBackground(String... arg0) {
        try {
            // Each call's result is returned as a plain Object and cast back in onPostExecute; any
            // exception becomes null.
            switch (target) {
			case TARGET_DELETE_ONE:
				return MediaUtil.deleteCollectOne(id, cookie);
			case TARGET_DELETE_ALL:
				return MediaUtil.deleteCollectAll(mpno , cookie);
			case TARGET_GET_ALL:
				return MediaUtil.getCollects(mpno);
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return null;
    }

    @Override
    protected void onPostExecute(Object result) {
		if(listener != null){
	        switch (target) {
			case TARGET_DELETE_ONE:
			case TARGET_DELETE_ALL:
			    // Anything but a Boolean, including null after an exception, counts as not
			    // deleted; the task is passed along so the caller can tell which request finished.
			    listener.doneDelete((result != null && result instanceof Boolean) ? (Boolean)result : false ,CollectNetTask.this);
				break;
			case TARGET_GET_ALL:
				listener.done(result == null ? null : (ArrayList<MediaBean>)result);
				break;
			// An unknown target calls neither listener method.
			default:
				break;
			}
		}
    }

}
