package com.telnozo.view.personal;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.telnozo.sdk.fuyao.UserManager;
import com.telnozo.sdk.fuyao.UserUtil;
import com.telnozo.view.fuyao.UserInfo;

import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;

/** Shared steps of the personal tests: sign in through the app's own client, wait for tasks. */
public class PersonalTestSupport {

	/** Signs 13800000001 in on the replacement server, as LoginActivity does. */
	public static UserInfo signIn() {
		UserInfo info = UserUtil.login("13800000001", "123456", "", "", "");
		UserManager.getManager().updateUserInfo(info);
		return info;
	}

	/** Runs the main looper until the condition holds (background tasks answer through it). */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		ShadowLooper.idleMainLooper();
	}

	public static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}
}
