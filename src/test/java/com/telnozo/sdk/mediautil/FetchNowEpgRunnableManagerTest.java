/*
 * Checks the order in which the now-programme fetch manager runs queued fetches on the media pool.
 * Each message a runnable posts to the main-looper handler is recorded as a short text. setUp
 * calls exit first so tasks left over from an earlier test cannot run into this one. The replace
 * test first occupies the pool's worker with a blocked task, so that all later adds queue up
 * before any of them runs; it then releases the worker.
 */
package com.telnozo.sdk.mediautil;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.base.threadpool.ThreadPoolManagerForMedia;
import com.telnozo.sdk.epg.EPGBean;
import com.telnozo.testing.ServerTest;

public class FetchNowEpgRunnableManagerTest extends ServerTest {
	private static final long UTC = 1704072000L;   // 2024-01-01 01:20 UTC
	/**
	 * Events in arrival order, e.g. "start qztv1", "done qztv1 with <title>" or "cancel qztv2".
	 * The list is filled on the main looper only.
	 */
	private final List<String> events = new ArrayList<>();
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			FetchNowEpgParam p = (FetchNowEpgParam) msg.getData().getSerializable(FetchNowEpgRunnable.PARAM);
			// Any message kind other than start or done counts as cancel. A utc other than UTC is
			// marked " later", so the UTC + 7200 task reads as "start qztv2 later".
			String e = (msg.what == FetchNowEpgRunnable.FETCH_START ? "start " : msg.what == FetchNowEpgRunnable.FETCH_DONE
					? "done " : "cancel ") + p.mediaId + (p.utc == UTC ? "" : " later");
			// Only done messages are expected to carry a result bean, so start and cancel events
			// have no title part.
			EPGBean now = (EPGBean) msg.getData().getSerializable(FetchNowEpgRunnable.RESULT);
			events.add(now == null ? e : e + " with " + now.getTitle());
		}
	};

	@Before
	public void setUp() throws Exception {
		FetchNowEpgRunnableManager.exit();
	}

	/** Holds the media pool's only worker until the returned latch is released. */
	private static CountDownLatch holdMediaPool() {
		CountDownLatch latch = new CountDownLatch(1);
		// Submits a task that blocks on the latch. An interrupt is swallowed, so the worker simply
		// ends.
		ThreadPoolManagerForMedia.getInstance().getPriorityExecutor().execute(() -> {
			try {
				latch.await();
			} catch (InterruptedException e) {
			}
		});
		return latch;
	}

	@Test
	public void queuedTasksRunOneAfterAnotherWithNowProgramme() throws Exception {
		FetchNowEpgRunnableManager.add(new FetchNowEpgRunnable(new FetchNowEpgParam("qztv1", UTC), handler));
		FetchNowEpgRunnableManager.add(new FetchNowEpgRunnable(new FetchNowEpgParam("qztv2", UTC), handler));
		await(() -> events.size() == 4);
		assertEquals(List.of("start qztv1", "done qztv1 with 闽南话剧场", "start qztv2", "done qztv2 with 体育时间"), events);
	}

	@Test
	public void waitingCancelableTaskIsReplacedAndDuplicatesDropped() throws Exception {
		CountDownLatch latch = holdMediaPool();
		FetchNowEpgRunnableManager.add(new FetchNowEpgRunnable(new FetchNowEpgParam("qztv1", UTC), handler));
		// The cancelable qztv2 waits behind the non-cancelable qztv1. The second qztv1 duplicates
		// a waiting task and is dropped. The qztv2 at UTC + 7200 replaces the waiting cancelable
		// qztv2, which gets a cancel event first.
		FetchNowEpgRunnableManager.add(new FetchNowEpgRunnable(new FetchNowEpgParam("qztv2", UTC), handler, true));
		FetchNowEpgRunnableManager.add(new FetchNowEpgRunnable(new FetchNowEpgParam("qztv1", UTC), handler, true));
		FetchNowEpgRunnableManager.add(new FetchNowEpgRunnable(new FetchNowEpgParam("qztv2", UTC + 7200), handler, true));
		latch.countDown();
		await(() -> events.size() == 5);
		assertEquals(List.of("cancel qztv2", "start qztv1", "done qztv1 with 闽南话剧场", "start qztv2 later",
				"done qztv2 later with 生活百科"), events);
	}
}
