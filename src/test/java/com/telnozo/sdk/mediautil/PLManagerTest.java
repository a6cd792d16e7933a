/*
 * Tests the service-bag list as fetched from the server. init loads the list and hands listeners a
 * copy, and a changed column sync value makes the list refetch. The language parameter is reset to
 * zh after each test because one test switches it to en, and the expected titles follow that
 * setting. The sync test lets the first requests settle before it edits the server's data under
 * its lock. It then advances the main looper so the scheduled check sees the change.
 */
package com.telnozo.sdk.mediautil;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

import android.os.Looper;

import com.telnozo.sdk.media.MediaBean;
import com.telnozo.sdk.param.Parameter;
import com.telnozo.sdk.sync.SyncManager;
import com.telnozo.testing.ServerTest;

import stubserver.Data;

public class PLManagerTest extends ServerTest {
	@After
	public void tearDown() {
		Parameter.set("language", "zh");
	}

	@Test
	public void initFetchesServiceBagWithDetailsInSettingsLanguage() throws Exception {
		Parameter.set("language", "en");
		AtomicReference<ArrayList<MediaBean>> got = new AtomicReference<>();
		// The listener copies the list, so later changes to the manager's own list cannot alter
		// what the test checks. A null list stays null.
		PLManager.getInstance().addListener(list -> got.set(list == null ? null : new ArrayList<>(list)));
		PLManager.getInstance().init();
		await(() -> got.get() != null && got.get().size() > 0);

		assertEquals(3, got.get().size());
		// An English title, because the language was set to en before init.
		assertEquals("Live basic", got.get().get(0).getTitle());
		// each entry is the detail, with its urls
		assertEquals("http://media.local/sb103.m3u8", got.get().get(2).getUrls().get(0).getUrl());
		assertEquals(3, PLManager.getInstance().getPlList().size());
	}

	@Test
	public void columnSyncChangeRefetchesTheList() throws Exception {
		PLManager.getInstance().init();
		// a listener of our own also starts an immediate check that records the versions
		SyncManager.addOnColumnSyncListener("test", (c, o, n) -> { });
		// Waits until these requests finish, so the recorded sync values come from the unchanged
		// data.
		settle();
		await(() -> PLManager.getInstance().hasList());
		assertEquals(3, PLManager.getInstance().getPlList().size());
		AtomicReference<ArrayList<MediaBean>> handed = new AtomicReference<>();
		PLManager.getInstance().addListener(handed::set);
		PLManager.getInstance().refresh();
		await(() -> handed.get() != null);
		ArrayList<MediaBean> before = handed.get();

		// The server data is edited under its own lock, since the server answers requests on other
		// threads.
		synchronized (server.data) {
			JSONObject tv = server.data.file("tv");
			tv.getJSONArray("media").put(new JSONObject().put("id", "sb104").put("column_id", 99)
					.put("meta", 1).put("price", 900).put("title", "戏曲包")
					.put("urls", new JSONArray().put(new JSONObject().put("serial", "1").put("url", "u"))));
			// Raising column 99's sync value is what the check compares, and the new media entry
			// belongs to that column.
			Data.find(tv.getJSONArray("columns"), "column_id", "99").put("sync", 4);
		}
		// Moves the main looper's clock on 60 s so the scheduled column check runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		await(() -> PLManager.getInstance().getPlList().size() == 4);
		assertEquals("sb104", PLManager.getInstance().getPlList().get(3).getId());
		// the list a listener was handed before stays as it was
		assertEquals(3, before.size());
	}
}
