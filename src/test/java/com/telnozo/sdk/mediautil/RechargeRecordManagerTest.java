package com.telnozo.sdk.mediautil;

import static com.telnozo.sdk.mediautil.TvTestSupport.await;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.telnozo.sdk.param.Parameter;
import com.telnozo.sdk.soap.AssetBean;

import stubserver.Data;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RechargeRecordManagerTest {
	private StubServer s;

	@Before
	public void setUp() throws Exception {
		s = new StubServer();
		s.start(StubServer.appPort());
	}

	@After
	public void tearDown() {
		s.stop();
		Parameter.set("user", "");
	}

	@Test
	public void recordsUpToNowAndRefetchAfterRecharge() throws Exception {
		Parameter.set("user", "zhangsan");
		RechargeRecordManager m = RechargeRecordManager.getInstance();
		AtomicReference<ArrayList<AssetBean>> got = new AtomicReference<>();
		m.addRechargeListener(list -> got.set(list));
		m.RechargeJustNow();
		await(() -> got.get() != null);
		// newest first; the record dated in the future is outside 0..now
		assertEquals(2, got.get().size());
		assertEquals("r2", got.get().get(0).getId());

		synchronized (s.data) {
			Data.find(s.data.array("tv", "subscribers"), "user", "zhangsan").getJSONArray("assets")
					.put(new JSONObject().put("id", "r4").put("amount", 2000)
							.put("time", System.currentTimeMillis() / 1000 - 60).put("channel", "alipay"));
		}
		got.set(null);
		m.RechargeJustNow();
		await(() -> got.get() != null);
		assertEquals("r4", got.get().get(0).getId());
		assertEquals(3, m.getList().size());
	}
}
