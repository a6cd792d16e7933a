package com.telnozo.cms.hangye;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.telnozo.cms.CmsHttp;

/**
 * Caches the industry list (api/hangye/list), the way AreaManager caches the areas: get()
 * answers the cache or null and starts a load; listeners hear of each finished load on the main
 * thread and may remove themselves from done().
 */
public class HangyeManager {
	private static final String TAG = "HangyeManager";

	private static HangyeResult sResult = null;
	private static boolean sLoading = false;
	private static final List<HangyeDoneListener> sListeners = new ArrayList<HangyeDoneListener>();

	public static synchronized HangyeResult get() {
		if (sResult == null) {
			load();
		}
		return sResult;
	}

	public static synchronized void addListener(HangyeDoneListener listener) {
		if (listener != null && !sListeners.contains(listener)) {
			sListeners.add(listener);
		}
	}

	public static synchronized void removeListener(HangyeDoneListener listener) {
		sListeners.remove(listener);
	}

	private static void load() {
		if (sLoading) {
			return;
		}
		sLoading = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				final HangyeResult result = parse(CmsHttp.get(CmsHttp.api("hangye/list")));
				synchronized (HangyeManager.class) {
					sLoading = false;
					if (result != null) {
						sResult = result;
					}
				}
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						List<HangyeDoneListener> listeners;
						synchronized (HangyeManager.class) {
							listeners = new ArrayList<HangyeDoneListener>(sListeners);
						}
						for (HangyeDoneListener listener : listeners) {
							listener.done(result);
						}
					}
				});
			}
		}, TAG).start();
	}

	private static HangyeResult parse(String text) {
		if (text == null) {
			return null;
		}
		try {
			JSONArray array = new JSONObject(text).getJSONArray("list");
			HangyeResult result = new HangyeResult();
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				result.list.add(new HangyeBean(o.getInt("id"), o.getString("title")));
			}
			return result;
		} catch (Exception e) {
			Log.i(TAG, "parse " + e);
			return null;
		}
	}
}
