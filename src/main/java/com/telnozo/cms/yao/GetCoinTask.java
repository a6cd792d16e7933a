/*
 * Runs GetCoinUtil.getCoin on a background thread with the account's current cookie, then passes
 * the bean to the listener on the UI thread.
 */
package com.telnozo.cms.yao;

import android.os.AsyncTask;

import com.telnozo.sdk.fuyao.UserManager;

/**
 * Asks the server for coins for the signed-in account: execute with true for the daily
 * sign-in, false for the reward of a completed share.
 */
public class GetCoinTask extends AsyncTask<Boolean, Integer, GetCoinBean> {

	private GetCoinAsyncTaskDoneListener listener = null;

	public GetCoinTask(GetCoinAsyncTaskDoneListener listener) {
		this.listener = listener;
	}

	@Override
	protected GetCoinBean doInBackground(Boolean... qiandao) {
		// Only an explicit true means sign-in; no argument, null or false all request the share
		// reward.
		boolean isQiandao = qiandao != null && qiandao.length > 0 && Boolean.TRUE.equals(qiandao[0]);
		return GetCoinUtil.getCoin(isQiandao, UserManager.getManager().getCookie());
	}

	@Override
	protected void onPostExecute(GetCoinBean bean) {
		if (listener != null) {
			listener.done(bean);
		}
	}
}
