/*
 * Loads every stored XutilsBeanCms record from the collect database on a background thread, then
 * hands the result to the listener on the UI thread.
 */
package com.telnozo.cms.collect;

import android.os.AsyncTask;

import com.base.xutildb.bean.DbXutilsManager;
import com.base.xutildb.bean.XutilsBeanCms;

import java.util.ArrayList;
import java.util.List;

public class CollectTask extends AsyncTask<String, Integer, ArrayList<XutilsBeanCms>>{

	private CollectAsyncTaskDoneListener listener = null;
	
	public CollectTask(CollectAsyncTaskDoneListener listener){
		this.listener = listener;
	}
	
    @Override
    protected ArrayList<XutilsBeanCms> doInBackground(String... arg0) {
        try {
        	List<XutilsBeanCms> beans;
            beans = DbXutilsManager.getInstance().getDbUtilsCmsCollect().findAll(XutilsBeanCms.class);
            // An empty table and a failed read both yield null, so the listener gets null rather
            // than an empty list.
            if(beans != null && beans.size() > 0){
            	return new ArrayList<>(beans);
            }
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return null;
    }

    @Override
    protected void onPostExecute(ArrayList<XutilsBeanCms> beans) {
		if(listener != null){
			listener.done(beans);
		}
    }

}
