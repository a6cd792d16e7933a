/*
 * Checks the subscription manager's valid and all-subscription lists, and its Authen verdicts for
 * media, against the server's accounts. The authen test reloads the same singleton for three users
 * in turn and checks each verdict right after that user's list arrives. The retry test relies on
 * the manager scheduling another fetch after a failed one. The user parameter is cleared
 * afterwards.
 */
package com.telnozo.sdk.mediautil;

import static com.telnozo.sdk.mediautil.SubscribeRecordManager.AUTHEN_FAIL;
import static com.telnozo.sdk.mediautil.SubscribeRecordManager.AUTHEN_SUCCESS;
import static com.telnozo.sdk.mediautil.SubscribeRecordManager.AUTHEN_UNKNOWN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;

import android.os.Looper;

import com.telnozo.sdk.media.MediaBean;
import com.telnozo.sdk.media.MediaManager;
import com.telnozo.sdk.param.Parameter;
import com.telnozo.sdk.soap.SubscribeBean;
import com.telnozo.testing.ServerTest;

public class SubscribeRecordManagerTest extends ServerTest {
	@After
	public void tearDown() {
		Parameter.set("user", "");
	}

	/**
	 * Always returns the same singleton. The first idle wait drains any fetch started earlier, so
	 * the list awaited afterwards belongs to user.
	 */
	private static SubscribeRecordManager loadFor(String user) throws Exception {
		Parameter.set("user", user);
		SubscribeRecordManager m = SubscribeRecordManager.getInstance();
		await(ServerTest::poolIdle);
		m.SubscribeJustNow();
		// Also waits for the pool, so no request from this load is still running when the next
		// user is set.
		await(() -> m.hasValidList() && poolIdle());
		return m;
	}

	@Test
	public void fetchesValidAndAllSubscriptionsForListeners() throws Exception {
		Parameter.set("user", "zhangsan");
		SubscribeRecordManager m = SubscribeRecordManager.getInstance();
		AtomicReference<ArrayList<SubscribeBean>> valid = new AtomicReference<>();
		AtomicReference<ArrayList<SubscribeBean>> all = new AtomicReference<>();
		m.addSubscribeValidListener(list -> valid.set(list));
		m.addSubscribeAllListener(list -> all.set(list));
		m.SubscribeJustNow();
		await(() -> valid.get() != null && all.get() != null);

		assertEquals(1, valid.get().size());
		assertEquals("PLIVE_BASIC", valid.get().get(0).getService_id());
		assertEquals("直播基础包", valid.get().get(0).getName());
		assertEquals(2, all.get().size());   // the ended PVOD_ package too
		assertEquals(2, m.getAllList().size());
	}

	@Test
	public void authenByPackagePrefixAndFreeContent() throws Exception {
		// Details are fetched from the server by column and id. Their meta and price, noted beside
		// each, decide the verdicts below.
		MediaBean live = MediaManager.detail(12, "qztv1", 0, 100, null, "zh");   // meta 0, paid
		MediaBean vod = MediaManager.detail(20, "doc3", 0, 100, null, "zh");      // meta 1, paid
		MediaBean freeLive = MediaManager.detail(12, "qztv2", 0, 100, null, "zh"); // price 0
		MediaBean negMeta = MediaManager.detail(20, "short9", 0, 100, null, "zh"); // meta -1

		SubscribeRecordManager m = loadFor("zhangsan");   // PLIVE_ only (its PVOD_ has ended)
		assertEquals(AUTHEN_SUCCESS, m.Authen(live));
		assertEquals(AUTHEN_FAIL, m.Authen(vod));
		// Price 0 and meta -1 both pass, whatever packages the user holds.
		assertEquals(AUTHEN_SUCCESS, m.Authen(freeLive));
		assertEquals(AUTHEN_SUCCESS, m.Authen(negMeta));
		// A null media item is a fail, not unknown.
		assertEquals(AUTHEN_FAIL, m.Authen(null));

		loadFor("lisi");                                   // PVOD_ only
		assertEquals(AUTHEN_SUCCESS, m.Authen(vod));
		// With only a PVOD_ package, a live item is unknown rather than fail, unlike the first
		// account's paid VOD item.
		assertEquals(AUTHEN_UNKNOWN, m.Authen(live));

		loadFor("wangwu");                                 // PALL_
		assertEquals(AUTHEN_SUCCESS, m.Authen(live));
		assertEquals(AUTHEN_SUCCESS, m.Authen(vod));

		// Dropping the list turns a paid item unknown. Switching to the default user then makes it
		// fail, while free items still pass.
		m.SubscribeJustNow();                              // list dropped until the answer
		assertEquals(AUTHEN_UNKNOWN, m.Authen(vod));
		Parameter.set("user", "defaultuser");
		assertEquals(AUTHEN_FAIL, m.Authen(vod));
		assertEquals(AUTHEN_SUCCESS, m.Authen(freeLive));
	}

	@Test
	public void unknownUserLeavesListsUnloadedAndRetries() throws Exception {
		// This account is not on the server, so the fetch fails and leaves no valid list.
		Parameter.set("user", "nobody");
		SubscribeRecordManager m = SubscribeRecordManager.getInstance();
		await(ServerTest::poolIdle);
		m.SubscribeJustNow();
		await(ServerTest::poolIdle);
		assertFalse(m.hasValidList());
		// The user is switched before the retry fires, so the retry loads that account's list.
		Parameter.set("user", "wangwu");
		// the fault schedules a retry after 5 s, which loads the list without another call
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		await(m::hasValidList);
		assertEquals("PALL_GOLD", m.getValidList().get(0).getService_id());
	}
}
