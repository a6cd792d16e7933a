/*
 * Loads one platform list on a background thread, keeps the parsed result, and reports each
 * finished load to a snapshot of the listeners on the main thread. Subclasses supply the empty
 * result, how one JSON item is added, and how a listener is told. All state is guarded by the
 * cache's own lock.
 */
package com.telnozo.cms;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * A list of the platform (the "list" of api/NAME) loaded once and cached, as AreaManager and
 * HangyeManager keep theirs: get() answers the cache or null and starts a load when there is
 * none; the listeners hear of every finished load on the main thread (with null when it failed)
 * and may remove themselves from done().
 *
 * @param <R> the result holding the parsed list
 * @param <L> the listeners
 */
public abstract class CmsListCache<R, L> {
	private final String mName;
	private final String mTag;
	private R mResult = null;
	private boolean mLoading = false;
	private final List<L> mListeners = new ArrayList<L>();

	/** @param name the api name, e.g. "area/list"; tag names the loading thread and the log */
	protected CmsListCache(String name, String tag) {
		mName = name;
		mTag = tag;
	}

	/** A result without items. */
	protected abstract R newResult();

	/** Adds the item o of the answer's list to result. */
	protected abstract void add(R result, JSONObject o) throws Exception;

	/** Tells listener of a finished load. */
	protected abstract void done(L listener, R result);

	public synchronized R get() {
		// The first call, or any call after a failed load, starts a load and still returns null.
		// The result then arrives through the listeners or a later get.
		if (mResult == null) {
			load();
		}
		return mResult;
	}

	public synchronized void addListener(L listener) {
		if (listener != null && !mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	public synchronized void removeListener(L listener) {
		mListeners.remove(listener);
	}

	private void load() {
		// A load already running is not started twice; its single round of listener calls serves
		// every caller.
		if (mLoading) {
			return;
		}
		mLoading = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				final R result = parse(CmsHttp.get(CmsHttp.api(mName)));
				synchronized (CmsListCache.this) {
					mLoading = false;
					// A failed load leaves mResult null, so the next get starts another one.
					if (result != null) {
						mResult = result;
					}
				}
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						List<L> listeners;
						synchronized (CmsListCache.this) {
							// Listeners are copied under the lock, so done may add or remove
							// listeners while the loop runs.
							listeners = new ArrayList<L>(mListeners);
						}
						for (L listener : listeners) {
							done(listener, result);
						}
					}
				});
			}
		}, mTag).start();
	}

	private R parse(String text) {
		if (text == null) {
			return null;
		}
		try {
			// The answer must be an object holding a "list" array. An item that makes add throw
			// fails the whole parse.
			JSONArray array = new JSONObject(text).getJSONArray("list");
			R result = newResult();
			for (int i = 0; i < array.length(); i++) {
				add(result, array.getJSONObject(i));
			}
			return result;
		} catch (Exception e) {
			Log.i(mTag, "parse " + e);
			return null;
		}
	}
}
