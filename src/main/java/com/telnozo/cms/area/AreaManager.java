package com.telnozo.cms.area;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.telnozo.cms.CmsHttp;

/**
 * Caches the area list (api/area/list). get() answers the cache or null and starts a load when
 * there is none; the listeners hear of every finished load on the main thread and may remove
 * themselves from done().
 */
public class AreaManager {
	private static final String TAG = "AreaManager";

	private static AreaResult sResult = null;
	private static boolean sLoading = false;
	private static final List<AreaDoneListener> sListeners = new ArrayList<AreaDoneListener>();

	public static synchronized AreaResult get() {
		if (sResult == null) {
			load();
		}
		return sResult;
	}

	public static synchronized void addListener(AreaDoneListener listener) {
		if (listener != null && !sListeners.contains(listener)) {
			sListeners.add(listener);
		}
	}

	public static synchronized void removeListener(AreaDoneListener listener) {
		sListeners.remove(listener);
	}

	/** The provinces of list, in order. */
	public static ArrayList<AreaBean> parseShengList(List<AreaBean> list) {
		return parseShiList(list, 0);
	}

	/** The cities of the province shengId, in order; empty for a null list. */
	public static ArrayList<AreaBean> parseShiList(List<AreaBean> list, int shengId) {
		ArrayList<AreaBean> result = new ArrayList<AreaBean>();
		if (list != null) {
			for (AreaBean bean : list) {
				if (bean.getParentId() == shengId) {
					result.add(bean);
				}
			}
		}
		return result;
	}

	private static void load() {
		if (sLoading) {
			return;
		}
		sLoading = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				final AreaResult result = parse(CmsHttp.get(CmsHttp.api("area/list")));
				synchronized (AreaManager.class) {
					sLoading = false;
					if (result != null) {
						sResult = result;
					}
				}
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						List<AreaDoneListener> listeners;
						synchronized (AreaManager.class) {
							listeners = new ArrayList<AreaDoneListener>(sListeners);
						}
						for (AreaDoneListener listener : listeners) {
							listener.done(result);
						}
					}
				});
			}
		}, TAG).start();
	}

	private static AreaResult parse(String text) {
		if (text == null) {
			return null;
		}
		try {
			JSONArray array = new JSONObject(text).getJSONArray("list");
			AreaResult result = new AreaResult();
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				result.list.add(new AreaBean(o.getInt("id"), o.optInt("parentId", 0), o.getString("title")));
			}
			return result;
		} catch (Exception e) {
			Log.i(TAG, "parse " + e);
			return null;
		}
	}
}
