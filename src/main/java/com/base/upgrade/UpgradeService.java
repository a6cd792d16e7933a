/*
 * onBind reads the UpgradeAction extra and, when it has a url, starts check(). check() fetches the
 * answer on a new thread and parses it with parseNewVersion, which also stores the download url
 * and description in fields. It then posts notifyUpgrade to the main thread. exit(), which
 * onDestroy also runs, sets the volatile mExit flag and removes queued main-thread posts, so an
 * answer that arrives after the owner leaves shows nothing.
 */
package com.base.upgrade;

import org.json.JSONObject;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.telnozo.cms.CmsHttp;
import com.telnozo.quanzhou.R;

/**
 * Bound service that asks the upgrade address of its UpgradeAction whether a newer version exists.
 * The answer is {code, upgrade, version, url, desc}: code 1 with upgrade 1 means the server has a
 * newer version (version), downloadable at url. Then a notification tells the user; tapping it
 * opens the download address. Nothing is installed here.
 */
public class UpgradeService extends Service {
	private static final String TAG = "UpgradeService";
	public static final int NOTIFY_ID = 1001;

	public class UpgradeBinder extends Binder {
		public UpgradeService getService() {
			return UpgradeService.this;
		}
	}

	private final UpgradeBinder mBinder = new UpgradeBinder();
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private volatile boolean mExit = false;
	private UpgradeAction mAction = null;

	@Override
	public IBinder onBind(Intent intent) {
		// Each bind clears an earlier exit, so a new check can post its result.
		mExit = false;
		if (intent != null) {
			// A bind without the extra keeps the previous mAction.
			mAction = (UpgradeAction) intent.getSerializableExtra("UpgradeAction");
		}
		if (mAction != null && mAction.url != null) {
			check();
		}
		return mBinder;
	}

	private void check() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (mExit) {
					return;
				}
				final String version = parseNewVersion(CmsHttp.get(mAction.url));
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// mExit is checked again on the main thread because exit() may come while
						// the request is still in flight.
						if (!mExit && version != null) {
							notifyUpgrade(version);
						}
					}
				});
			}
		}, "upgrade").start();
	}

	private String mDownloadUrl = null;
	private String mDesc = null;

	/** The newer version named by the answer, or null when there is none or the answer is bad. */
	String parseNewVersion(String json) {
		if (json == null) {
			return null;
		}
		try {
			JSONObject jo = new JSONObject(json);
			// Both fields must equal 1, and optInt gives 0 for a missing key, so {"code":1} alone
			// yields null. Example: {"code":1,"upgrade":1,"version":"2.0"} returns "2.0".
			if (jo.optInt("code") != 1 || jo.optInt("upgrade") != 1) {
				return null;
			}
			mDownloadUrl = jo.optString("url");
			mDesc = jo.optString("desc");
			// The null fallback makes a missing version return null, so no notification follows.
			return jo.optString("version", null);
		} catch (Exception e) {
			Log.w(TAG, "bad upgrade answer: " + json);
			return null;
		}
	}

	private void notifyUpgrade(String version) {
		Intent open = new Intent(Intent.ACTION_VIEW);
		// Without a usable url the view intent carries no data.
		if (mDownloadUrl != null && mDownloadUrl.length() > 0) {
			open.setData(Uri.parse(mDownloadUrl));
		}
		PendingIntent pi = PendingIntent.getActivity(this, 0, open, PendingIntent.FLAG_IMMUTABLE);
		// A forced upgrade is not auto-cancelled, so tapping it leaves it in place; the fixed
		// NOTIFY_ID means a new answer replaces the old notification.
		Notification n = new NotificationCompat.Builder(this)
				.setSmallIcon(R.drawable.upgrade_icon_small)
				.setContentTitle(getString(R.string.shell_upgrade_found, version))
				.setContentText(mDesc)
				.setContentIntent(pi)
				.setAutoCancel(!mAction.force)
				.getNotification();
		((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(NOTIFY_ID, n);
	}

	/** Drops a pending answer; the owner unbinds right after. */
	public void exit() {
		mExit = true;
		// A null token removes every pending post on this handler, including a queued
		// notifyUpgrade.
		mHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onDestroy() {
		exit();
		super.onDestroy();
	}
}
