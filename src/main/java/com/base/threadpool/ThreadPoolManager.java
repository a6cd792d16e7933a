/*
 * Keeps one lazily created executor of three daemon workers behind a synchronized getInstance().
 * Executors are built through newExecutor, which ThreadPoolManagerForMedia reuses with its own
 * size and name. Core and maximum sizes are equal and the queue is unbounded, so extra tasks wait
 * instead of adding threads. Idle workers exit after 30 seconds and are recreated on demand.
 */
package com.base.threadpool;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The app's shared pool for background requests. Tasks run in the order they are queued; a task
 * still waiting can be taken back with getPriorityExecutor().remove(runnable) before it is queued
 * again.
 */
public class ThreadPoolManager {

	private static final int POOL_SIZE = 3;
	private static ThreadPoolManager sInstance = null;

	private final ThreadPoolExecutor mExecutor;

	private ThreadPoolManager() {
		mExecutor = newExecutor(POOL_SIZE, "pool");
	}

	/**
	 * Synchronized so that two threads calling at the same moment never build two pools.
	 */
	public static synchronized ThreadPoolManager getInstance() {
		if (sInstance == null) {
			sInstance = new ThreadPoolManager();
		}
		return sInstance;
	}

	public ThreadPoolExecutor getPriorityExecutor() {
		return mExecutor;
	}

	/** A pool of size threads that stop after 30 s idle; the queue is unbounded. */
	static ThreadPoolExecutor newExecutor(int size, final String name) {
		// With an unbounded LinkedBlockingQueue the maximum size is never reached, so size is the
		// real thread count.
		ThreadPoolExecutor executor = new ThreadPoolExecutor(size, size, 30, TimeUnit.SECONDS,
				new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
					private final AtomicInteger mCount = new AtomicInteger(1);

					@Override
					public Thread newThread(Runnable r) {
						// Threads are named name-1, name-2 and so on, for example pool-3 for the
						// third; as daemons they do not keep the process alive.
						Thread thread = new Thread(r, name + "-" + mCount.getAndIncrement());
						thread.setDaemon(true);
						return thread;
					}
				});
		// Without this, core threads would never time out and the 30 seconds would have no effect.
		executor.allowCoreThreadTimeOut(true);
		return executor;
	}
}
