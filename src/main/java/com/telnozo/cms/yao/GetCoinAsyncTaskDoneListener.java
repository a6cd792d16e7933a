/*
 * Callback interface through which GetCoinTask delivers the coin answer.
 */
package com.telnozo.cms.yao;

public interface GetCoinAsyncTaskDoneListener {
	/** On the UI thread; null when the server could not be reached or its answer was unreadable. */
	public void done(GetCoinBean getCoinBean);
}
