/*
 * Runs UploadUtil.getUploads off the UI thread and hands its list, or null, to the listener on the
 * UI thread.
 */
package com.telnozo.cms.upload;

import android.os.AsyncTask;

import java.util.ArrayList;

/**
 * Fetches the uploads of the user whose mpno is the first parameter.
 */
public class UploadTask extends AsyncTask<String, Integer, ArrayList<UploadBean>> {

	private UploadAsyncTaskDoneListener listener = null;

	public UploadTask(UploadAsyncTaskDoneListener listener) {
		this.listener = listener;
	}

	@Override
	protected ArrayList<UploadBean> doInBackground(String... params) {
		// With no parameter it passes null, which getUploads answers with null.
		return UploadUtil.getUploads(params.length > 0 ? params[0] : null);
	}

	@Override
	protected void onPostExecute(ArrayList<UploadBean> result) {
		if (listener != null) {
			listener.done(result);
		}
	}
}
