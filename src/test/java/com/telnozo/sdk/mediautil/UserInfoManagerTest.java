/*
 * Checks that UserInfoManager loads the subscriber profile. On a 403 answer it must retry first
 * after 5 s and then after 20 s. manager sets the user and lets the request started at class load
 * finish. Only then does it add a listener that counts calls and keeps the last bean, so only
 * answers to the test's own requests are counted.
 */
package com.telnozo.sdk.mediautil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;

import android.os.Looper;

import com.telnozo.sdk.param.Parameter;
import com.telnozo.sdk.soap.UserBean;
import com.telnozo.testing.ServerTest;

import stubserver.Data;

public class UserInfoManagerTest extends ServerTest {
	/**
	 * Listener calls, including those carrying a null bean after a refused answer.
	 */
	private final AtomicInteger runs = new AtomicInteger();
	private final AtomicReference<UserBean> bean = new AtomicReference<>();

	@After
	public void tearDown() {
		Parameter.set("user", "");
	}

	/** The manager with our listener, after its class-load request has settled. */
	private UserInfoManager manager(String user) throws Exception {
		Parameter.set("user", user);
		UserInfoManager m = UserInfoManager.getInstance();
		settle();
		m.addListener(ub -> {
			runs.incrementAndGet();
			bean.set(ub);
		});
		return m;
	}

	@Test
	public void initLoadsTheSubscriberProfile() throws Exception {
		UserInfoManager m = manager("wangwu");
		m.init();
		await(() -> bean.get() != null);
		assertNotNull(m.getUserBean());
		assertEquals("王五", bean.get().getName());
	}

	@Test
	public void forbiddenAnswerIsRetriedAfter5sThen20s() throws Exception {
		UserInfoManager m = manager("zhaoliu");   // account not opened yet: 403
		m.init();
		await(() -> runs.get() == 1);
		assertNull(bean.get());

		// 4900 ms is just short of the 5 s retry, so the count must stay at 1; the next 100 ms
		// reaches it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
		settle();
		assertEquals(1, runs.get());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		await(() -> runs.get() == 2);

		// Activating the account makes the third request succeed.
		synchronized (server.data) {
			Data.find(server.data.array("tv", "subscribers"), "user", "zhaoliu").put("state", "active");
		}
		// The same check around the 20 s retry: 19900 ms must bring no call, and 100 ms more must.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(19900));
		settle();
		assertEquals(2, runs.get());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		await(() -> bean.get() != null);
		assertEquals(3, runs.get());
	}
}
