/*
 * Sets up the process-wide singletons once and keeps a registry of open activities. Activities
 * register themselves with addActivity and removeActivity. exit() finishes every registered one,
 * and userChange() combines that with clearing the stored menu. checkUmengMsg consumes a waiting
 * push message exactly once and routes it to ActivityMain.
 */
package com.telnozo.tmain;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;

import com.base.util.SWToast;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.base.xutildb.bean.DbXutilsManager;
import com.telnozo.cms.menu.MenuManager;
import com.telnozo.sdk.fuyao.UserManager;
import com.telnozo.sdk.param.Parameter;

/**
 * The application: loads the settings, sets up the toaster and the image loader, and keeps the
 * open activities so that exit() can close them all. A push message that names a column waits in
 * the preferences UMENG_MSG until the main screen has its menu (checkUmengMsg).
 */
public class MyApplication extends Application {
	/**
	 * Filled in onCreate from the package info. It stays "" when that lookup fails.
	 */
	public static String appVersionName = "";

	/** Preferences holding a push message not yet shown: the column id under KEY_MENU_ID. */
	public static final String UMENG_MSG = "umeng_msg";
	public static final String KEY_MENU_ID = "menuid";

	/**
	 * Kept in registration order; exit finishes the activities in that order.
	 */
	private final List<Activity> activities = new ArrayList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		// These are initialized once per process in onCreate, before any activity of the app is
		// created.
		Parameter.init(this);
		UserManager.init(this);
		DbXutilsManager.init(this);
		SWToast.init(this);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			appVersionName = info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void addActivity(Activity activity) {
		// Registering the same activity twice keeps one entry, so one removeActivity call takes it
		// out.
		if (!activities.contains(activity)) {
			activities.add(activity);
		}
	}

	public void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	public void exit() {
		// The loop walks over a copy, so a removeActivity call made while an activity finishes
		// cannot disturb the iteration.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			activity.finish();
		}
		activities.clear();
	}

	/**
	 * The signed-in user changed (login or registration, which then start a new ActivityMain):
	 * the screens open so far show the former user and close, and the drawer menu is fetched anew.
	 */
	public void userChange() {
		MenuManager.saveToFlash(null);
		exit();
	}

	/**
	 * Once the main screen has its menu, a waiting push message that names a column opens that
	 * column: ActivityMain gets it as the extra "menuid" (onNewIntent). The message is used once.
	 */
	public static void checkUmengMsg(Context context) {
		SharedPreferences sp = context.getSharedPreferences(UMENG_MSG, Context.MODE_PRIVATE);
		if (!sp.contains(KEY_MENU_ID)) {
			return;
		}
		// Only reached when the key exists, so the default value is never returned.
		int menuId = sp.getInt(KEY_MENU_ID, -100);
		// The key is removed and committed before the screen starts, so a second call finds
		// nothing and the column opens once.
		sp.edit().remove(KEY_MENU_ID).commit();
		Intent intent = new Intent(context, ActivityMain.class);
		intent.putExtra(ActivityMain.MENU_ID, menuId);
		// NEW_TASK lets a non-activity context start the screen. SINGLE_TOP with CLEAR_TOP makes a
		// running ActivityMain come to the top and receive the intent through onNewIntent instead
		// of being created again.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}
}
