/*
 * Wraps a single-worker executor from ThreadPoolManager.newExecutor in a lazily created singleton.
 * Media tasks run strictly in queue order on a thread named media-1, which exits after 30 idle
 * seconds.
 */
package com.base.threadpool;

import java.util.concurrent.ThreadPoolExecutor;

/**
 * Pool for media requests (EPG fetches): one worker, so queued tasks run one after another.
 */
public class ThreadPoolManagerForMedia {

	private static ThreadPoolManagerForMedia sInstance = null;

	private final ThreadPoolExecutor mExecutor;

	private ThreadPoolManagerForMedia() {
		mExecutor = ThreadPoolManager.newExecutor(1, "media");
	}

	public static synchronized ThreadPoolManagerForMedia getInstance() {
		if (sInstance == null) {
			sInstance = new ThreadPoolManagerForMedia();
		}
		return sInstance;
	}

	public ThreadPoolExecutor getPriorityExecutor() {
		return mExecutor;
	}
}
