/*
 * Subclasses supply the network call and the delivery. The execute arguments are ignored, so any
 * string will do.
 */
package com.telnozo.cms;

import android.os.AsyncTask;

/**
 * A platform request run in the background (execute("") or executeOnExecutor(executor, "")), as
 * CommentTask and MediaTask make theirs: request() runs off the main thread, an exception there
 * makes the answer null, and done() hands the answer to the listener on the main thread; without
 * a listener the answer is dropped.
 *
 * @param <L> the listener
 */
public abstract class CmsTask<L> extends AsyncTask<String, Integer, Object> {

	private final L listener;

	protected CmsTask(L listener) {
		this.listener = listener;
	}

	/** The request; its answer goes to done(). */
	protected abstract Object request() throws Exception;

	/** Tells listener the answer of request(), null when it failed. */
	protected abstract void done(L listener, Object result);

	@Override
	protected Object doInBackground(String... params) {
		try {
			return request();
		} catch (Exception e) {
			// The stack trace is printed and the answer becomes null, the same as a request that
			// answers null.
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Object result) {
		// A task made without a listener still runs its request.
		if (listener != null) {
			done(listener, result);
		}
	}
}
