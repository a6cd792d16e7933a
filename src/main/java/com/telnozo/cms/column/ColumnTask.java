/*
 * Runs ColumnManager.getColumns on AsyncTask's background thread and passes the resulting list, or
 * null, to the listener.
 */
package com.telnozo.cms.column;

import java.util.ArrayList;

import android.os.AsyncTask;

/**
 * Loads the column tree in the background; execute(true) asks the server again, execute(false)
 * takes the kept list when there is one. The answer goes to the listener on the main thread.
 */
public class ColumnTask extends AsyncTask<Boolean, Integer, ArrayList<ColumnBean>> {
	private ColumnAsyncTaskDoneListener listener = null;

	public ColumnTask(ColumnAsyncTaskDoneListener listener) {
		this.listener = listener;
	}

	@Override
	protected ArrayList<ColumnBean> doInBackground(Boolean... params) {
		// Missing, empty or null parameters mean no refresh, so execute() with no arguments uses
		// the kept list.
		boolean refresh = params != null && params.length > 0 && params[0] != null && params[0];
		try {
			return ColumnManager.getColumns(refresh);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onPostExecute(ArrayList<ColumnBean> result) {
		if (listener != null) {
			listener.done(result);
		}
	}
}
