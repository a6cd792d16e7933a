/*
 * Holds one lazily created xUtils DbUtils for the collect database, built from the context that
 * init stores. The accessors are synchronized, so all threads share one instance.
 */
package com.base.xutildb.bean;

import android.content.Context;

import com.lidroid.xutils.DbUtils;

/**
 * Keeps the app's local xUtils databases. MyApplication calls init(Context) at start; the
 * collect database holds the items the user has collected on this device (XutilsBeanCms).
 */
public class DbXutilsManager {

	private static final String DB_CMS_COLLECT = "cms_collect.db";

	private static DbXutilsManager sInstance = null;
	private static Context sContext = null;

	private DbUtils mDbUtilsCmsCollect = null;

	private DbXutilsManager() {
	}

	public static synchronized void init(Context context) {
		// The application context is kept when there is one, so the static field does not hold an
		// activity.
		sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static synchronized DbXutilsManager getInstance() {
		if (sInstance == null) {
			sInstance = new DbXutilsManager();
		}
		return sInstance;
	}

	/** The collect database; null before init(Context). */
	public synchronized DbUtils getDbUtilsCmsCollect() {
		// Before init this returns null and tries again on the next call. After init the database
		// is created once and then reused.
		if (mDbUtilsCmsCollect == null && sContext != null) {
			mDbUtilsCmsCollect = DbUtils.create(sContext, DB_CMS_COLLECT);
		}
		return mDbUtilsCmsCollect;
	}
}
