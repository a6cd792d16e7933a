/*
 * One shared instance holds the signed-in UserInfo and, after init, the preferences wrapper that
 * stores it, and every account change goes through its synchronized methods. updateUserInfo and
 * deleteUserInfo also copy the mobile, name and profile fields into Parameter and reset
 * GetCoinUtil.QIANDAO_ED. This keeps both account systems and the sign-in flag in step. signIn
 * feeds the other login's account into updateUserInfo from the background.
 */
package com.telnozo.sdk.fuyao;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.telnozo.sdk.fuyao.login.LoginActivity;
import com.telnozo.sdk.param.Parameter;

import com.telnozo.view.fuyao.SharedPreferencesUtils;
import com.telnozo.view.fuyao.UserInfo;

/**
 * Holds the signed-in account of the fuyao login (LoginActivity, RegisterActivity). The account is
 * kept in the preferences file "shake" under "userinfo", where LoginActivity reads it back to
 * prefill its fields. init(Context) gives it that file; without it the account is kept in memory
 * only. Both account systems share one user: the account's mobile and nickname are also written
 * to Parameter (mobile, name), which the mobile + password screens and the comments read, and
 * signIn lets those screens sign the same user in here.
 */
public class UserManager {

	public static final String PREFERENCES = "shake";
	public static final String KEY_USERINFO = "userinfo";

	private static final UserManager sManager = new UserManager();

	private SharedPreferencesUtils mPreferences;
	private UserInfo mUserInfo;

	private UserManager() {
	}

	public static UserManager getManager() {
		return sManager;
	}

	/** Loads the stored account; called once with the application context. */
	public static synchronized void init(Context context) {
		// The application context is used so the stored wrapper outlives any activity that calls
		// init.
		sManager.mPreferences = new SharedPreferencesUtils(context.getApplicationContext(), PREFERENCES);
		UserInfo stored = sManager.mPreferences.getObject(KEY_USERINFO, UserInfo.class);
		// Only a stored record with result true counts as signed in; any other record leaves
		// mUserInfo null but stays in the file.
		sManager.mUserInfo = (stored != null && stored.result) ? stored : null;
	}

	/** The signed-in account, or null when nobody is signed in. */
	public synchronized UserInfo getUserInfo() {
		return mUserInfo;
	}

	/**
	 * Keeps a successful login as the signed-in account and stores it. A failed answer
	 * (result false, e.g. the background re-login of ActivityMain after the password changed)
	 * leaves the current account as it is.
	 */
	public synchronized void updateUserInfo(UserInfo userInfo) {
		if (userInfo == null || !userInfo.result) {
			return;
		}
		// Answers without a password, such as those UserUtil.parse builds for third-party logins
		// or a cookie check, keep the stored password when they are for the same mobile.
		if (userInfo.password == null && mUserInfo != null && userInfo.mpno != null
				&& userInfo.mpno.equals(mUserInfo.mpno)) {
			userInfo.password = mUserInfo.password;
		}
		mUserInfo = userInfo;
		if (mPreferences != null) {
			mPreferences.putObject(KEY_USERINFO, userInfo);
		}
		// Compared before setMobile below overwrites Parameter, so a different mpno is detected
		// against the previous user; a null mpno never counts as a switch.
		if (userInfo.mpno != null && !userInfo.mpno.equals(Parameter.getMobile())) {
			// another user: the profile fields and the day's sign-in of the former one no longer apply
			clearProfile();
			com.telnozo.cms.yao.GetCoinUtil.QIANDAO_ED = 0;
		}
		// A null mpno or nickname is written as "".
		Parameter.setMobile(userInfo.mpno == null ? "" : userInfo.mpno);
		Parameter.setName(userInfo.nickname == null ? "" : userInfo.nickname);
		Parameter.save();
		// the profile (area, industry) of the mobile + password screens comes from the user service
		com.brarefen.news.user.UserInfoManager.getInstance().refresh();
	}

	/** Empties the profile fields of Parameter (industry, province, city). */
	private static void clearProfile() {
		Parameter.setHangye("");
		Parameter.setSheng("");
		Parameter.setShi("");
	}

	/**
	 * Signs mobile in here too after the mobile + password screens logged it in (in the
	 * background; a refused login changes nothing).
	 */
	public void signIn(final String mobile, final String password) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Token and coordinates are sent empty; updateUserInfo ignores a null or refused
				// answer, so a failed background login changes nothing.
				final UserInfo info = UserUtil.login(mobile, password, "", "", "");
				// Posted to the main looper so updateUserInfo and the refresh it triggers run on
				// the UI thread.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						updateUserInfo(info);
					}
				});
			}
		}, "UserManager.signIn").start();
	}

	/**
	 * Signs out, here and in Parameter. The stored mobile number stays so that LoginActivity can
	 * prefill it; the password and the cookie are dropped.
	 */
	public synchronized void deleteUserInfo() {
		// The old account is kept for its mobile number, which stays in the preferences file after
		// the sign-out.
		UserInfo old = mUserInfo;
		mUserInfo = null;
		Parameter.setMobile("");
		Parameter.setPassword("");
		Parameter.setName("");
		clearProfile();
		Parameter.save();
		com.telnozo.cms.yao.GetCoinUtil.QIANDAO_ED = 0;
		if (mPreferences != null) {
			// When nobody was signed in, the stored record is left untouched.
			if (old != null && old.mpno != null) {
				UserInfo prefill = new UserInfo();
				prefill.mpno = old.mpno;
				mPreferences.putObject(KEY_USERINFO, prefill);
			}
		}
	}

	/** The signed-in account's nickname changed (profile edit of the mobile + password screens). */
	public synchronized void rename(String nickname) {
		if (mUserInfo != null) {
			// Changes the held object in place and rewrites the stored record; when signed out the
			// call does nothing, and Parameter's name is not updated here.
			mUserInfo.nickname = nickname;
			if (mPreferences != null) {
				mPreferences.putObject(KEY_USERINFO, mUserInfo);
			}
		}
	}

	/** Cookie of the signed-in account, or null. */
	public synchronized String getCookie() {
		return mUserInfo == null ? null : mUserInfo.cookie;
	}

	/**
	 * True when an account is signed in; otherwise opens LoginActivity for a result with
	 * requestCode and returns false.
	 */
	public static boolean validUserAuth(Activity activity, int requestCode) {
		// Static so any activity can guard an action with it; when it returns false, the outcome
		// of the login comes back to the caller's onActivityResult with requestCode.
		if (getManager().getUserInfo() != null) {
			return true;
		}
		activity.startActivityForResult(new Intent(activity, LoginActivity.class), requestCode);
		return false;
	}
}
