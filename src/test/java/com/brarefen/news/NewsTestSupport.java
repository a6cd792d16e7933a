package com.brarefen.news;

import static org.robolectric.Shadows.shadowOf;

import java.util.function.BooleanSupplier;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;

/** Shared steps of the news tests. */
public class NewsTestSupport {

	/** Runs the main looper until the condition holds (tasks answer through it), at most 8 s. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		ShadowLooper.idleMainLooper();
	}

	/** Adds n articles to a column on the server, newest first by index. */
	public static void addArticles(StubServer s, int columnId, int n) throws Exception {
		JSONArray media = s.data.array("news", "media");
		for (int i = 0; i < n; i++) {
			media.put(new JSONObject().put("id", "x" + columnId + "_" + i).put("type", 1)
					.put("columnId", columnId).put("title", "稿件" + i).put("desc", "内容" + i)
					.put("createTime", 1500000000L - i));
		}
	}

	/** The next activity started from a, checked by class. */
	public static Intent started(Activity a, Class<?> cls) {
		Intent i = shadowOf(a).getNextStartedActivity();
		if (i == null || !cls.getName().equals(i.getComponent().getClassName())) {
			throw new AssertionError("expected " + cls.getSimpleName() + ", got " + i);
		}
		return i;
	}
}
