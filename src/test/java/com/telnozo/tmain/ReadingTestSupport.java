package com.telnozo.tmain;

import android.content.Intent;

import com.telnozo.cms.media.MediaBean;
import com.telnozo.sdk.param.Parameter;

import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Shared steps of the reading tests. */
class ReadingTestSupport {

	/** A list item as the news lists hand it on (id, type, title, time; no detail yet). */
	static MediaBean item(String id, int type, String title) throws Exception {
		return MediaBean.parse(new JSONObject().put("id", id).put("type", type).put("title", title)
				.put("createTime", 1435708800L));
	}

	/** The brarefen account the comment screens use (what ActivityLogin stores). */
	static void user(String mobile, String name) {
		Parameter.setMobile(mobile);
		Parameter.setName(name);
	}

	static <T extends android.app.Activity> ActivityController<T> start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup();
	}

	/** Runs the main looper until the condition holds (background tasks answer through it). */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		ShadowLooper.idleMainLooper();
	}

	/** Runs the main looper for a while (for an answer that must not change anything). */
	static void idleFor(long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		waitFor(() -> System.currentTimeMillis() > end);
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}
}
