/*
 * Polls the sdk_sync endpoint. sPoll runs on the main thread, hands sCheck to the priority pool
 * and re-arms itself. sCheck fetches every column's version, updates sSyncs and posts changes back
 * to the main thread. Each map has its own lock because both threads use it.
 */
package com.telnozo.sdk.sync;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.base.threadpool.ThreadPoolManager;
import com.telnozo.cms.CmsHttp;

/**
 * Watches the sync versions of the columns on the SDK media server. Once a listener is
 * registered it asks the server every SYNC_PERIOD; the first answer for a column only records its
 * version, later changes are passed to every listener on the main thread.
 */
public class SyncManager {
	private static final String TAG = SyncManager.class.getSimpleName();
	private static final long SYNC_PERIOD = 60000;

	/** One listener per key: registering a key again replaces its listener. */
	private static final Map<String, OnColumnSyncListener> sListeners = new LinkedHashMap<String, OnColumnSyncListener>();
	/**
	 * The last seen version per column id; only sCheck writes it.
	 */
	private static final Map<Integer, Integer> sSyncs = new HashMap<Integer, Integer>();
	private static final Handler sHandler = new Handler(Looper.getMainLooper());

	/** Registering also asks the server at once, then every SYNC_PERIOD. */
	public static void addOnColumnSyncListener(String key, OnColumnSyncListener listener) {
		synchronized (sListeners) {
			sListeners.put(key, listener);
		}
		// Removing first keeps a single pending poll, so each registration restarts the period
		// instead of adding another loop.
		sHandler.removeCallbacks(sPoll);
		sHandler.post(sPoll);
	}

	private static final Runnable sPoll = new Runnable() {
		@Override
		public void run() {
			// Removing sCheck from the pool's queue first keeps a check that has not started yet
			// from being queued twice.
			ThreadPoolManager.getInstance().getPriorityExecutor().remove(sCheck);
			ThreadPoolManager.getInstance().getPriorityExecutor().execute(sCheck);
			sHandler.removeCallbacks(sPoll);
			sHandler.postDelayed(sPoll, SYNC_PERIOD);
		}
	};

	private static final Runnable sCheck = new Runnable() {
		@Override
		public void run() {
			String text = CmsHttp.get(CmsHttp.api("sdk_sync"));
			// No answer leaves all recorded versions as they were.
			if (text == null)
				return;
			try {
				JSONArray array = new JSONObject(text).getJSONArray("list");
				for (int i = 0; i < array.length(); i++) {
					JSONObject column = array.getJSONObject(i);
					final int columnId = column.getInt("column_id");
					final int newSync = column.getInt("sync");
					Integer old;
					synchronized (sSyncs) {
						old = sSyncs.put(columnId, newSync);
					}
					// Comparing the Integer with an int unboxes it, so the numbers themselves are
					// compared; for example, recorded 3 and now 4 gives listeners (columnId, 3,
					// 4).
					if (old != null && old != newSync) {
						final int oldSync = old;
						sHandler.post(new Runnable() {
							@Override
							public void run() {
								ArrayList<OnColumnSyncListener> listeners;
								synchronized (sListeners) {
									// Copying under the lock lets a listener register others
									// during the callback without disturbing the loop.
									listeners = new ArrayList<OnColumnSyncListener>(sListeners.values());
								}
								for (OnColumnSyncListener listener : listeners)
									listener.onColumnSyncChange(columnId, oldSync, newSync);
							}
						});
					}
				}
			} catch (Exception e) {
				// A malformed entry ends the pass; columns read before it keep their new versions.
				Log.i(TAG, "sync " + e);
			}
		}
	};
}
