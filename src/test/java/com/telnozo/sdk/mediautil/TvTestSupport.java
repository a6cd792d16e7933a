package com.telnozo.sdk.mediautil;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import android.os.Looper;

import com.base.threadpool.ThreadPoolManager;

/** Waiting for the pool threads and the main looper in the TV tests. */
public class TvTestSupport {
	/** Runs the main looper until cond holds (at most 10 s). */
	public static void await(BooleanSupplier cond) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean())
				return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
	}

	/** Idle now and still 50 ms later (a task just handed to a new worker is not yet counted). */
	public static boolean poolIdle() {
		ThreadPoolExecutor e = ThreadPoolManager.getInstance().getPriorityExecutor();
		for (int i = 0; i < 2; i++) {
			if (e.getActiveCount() != 0 || !e.getQueue().isEmpty())
				return false;
			try {
				Thread.sleep(50);
			} catch (InterruptedException ex) {
				return false;
			}
		}
		return true;
	}

	/** Waits until the request pool is idle and its answers have reached the main thread. */
	public static void settle() throws InterruptedException {
		await(TvTestSupport::poolIdle);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
