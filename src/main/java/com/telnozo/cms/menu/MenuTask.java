/*
 * Runs one of two loads on the AsyncTask background thread and passes the result, possibly null,
 * to the listener on the UI thread.
 */
package com.telnozo.cms.menu;

import java.util.ArrayList;

import android.os.AsyncTask;

/**
 * Loads the drawer menu in the background. The argument true fetches it from the server
 * (MenuUtil.get, which also caches it), answering null when the fetch fails; false answers from
 * the cache.
 */
public class MenuTask extends AsyncTask<Boolean, Void, ArrayList<MenuBean>> {

	private final MenuAsyncTaskDoneListener mListener;

	public MenuTask(MenuAsyncTaskDoneListener listener) {
		mListener = listener;
	}

	@Override
	protected ArrayList<MenuBean> doInBackground(Boolean... params) {
		// No argument or a null one counts as true, so execute() with no parameters fetches from
		// the server.
		boolean fromServer = params == null || params.length == 0 || params[0] == null || params[0];
		if (fromServer) {
			return MenuUtil.get();
		}
		return MenuManager.getFromFlash();
	}

	@Override
	protected void onPostExecute(ArrayList<MenuBean> result) {
		if (mListener != null) {
			mListener.done(result);
		}
	}
}
