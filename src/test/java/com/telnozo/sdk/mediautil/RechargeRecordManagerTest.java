/*
 * Checks that the recharge-record manager returns only records dated between 0 and now, newest
 * first. It also checks that RechargeJustNow fetches again after the server gains a record. The
 * user parameter is cleared after the test so the next one starts with no user.
 */
package com.telnozo.sdk.mediautil;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

import com.telnozo.sdk.param.Parameter;
import com.telnozo.sdk.soap.AssetBean;
import com.telnozo.testing.ServerTest;

import stubserver.Data;

public class RechargeRecordManagerTest extends ServerTest {
	@After
	public void tearDown() {
		Parameter.set("user", "");
	}

	@Test
	public void recordsUpToNowAndRefetchAfterRecharge() throws Exception {
		Parameter.set("user", "zhangsan");
		RechargeRecordManager m = RechargeRecordManager.getInstance();
		settle();   // the class-load fetch must not answer our requests
		AtomicReference<ArrayList<AssetBean>> got = new AtomicReference<>();
		m.addRechargeListener(list -> got.set(list));
		m.RechargeJustNow();
		await(() -> got.get() != null);
		assertEquals(2, got.get().size());   // the record dated in the future is outside 0..now
		assertEquals("5000", got.get().get(0).getAmount());   // newest first

		synchronized (server.data) {
			// The new record is dated a minute ago, so it falls inside 0..now and sorts first of
			// the three.
			Data.find(server.data.array("tv", "subscribers"), "user", "zhangsan").getJSONArray("assets")
					.put(new JSONObject().put("id", "r4").put("amount", 2000)
							.put("time", System.currentTimeMillis() / 1000 - 60).put("channel", "alipay"));
		}
		// Cleared so the await below waits for the second answer rather than seeing the first
		// list.
		got.set(null);
		m.RechargeJustNow();
		await(() -> got.get() != null);
		assertEquals(3, got.get().size());
		assertEquals("alipay", got.get().get(0).getChannel());
		assertEquals(3, m.getList().size());
	}
}
