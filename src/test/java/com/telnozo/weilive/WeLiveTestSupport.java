package com.telnozo.weilive;

import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;

import com.telnozo.sdk.fuyao.UserManager;
import com.telnozo.sdk.fuyao.UserUtil;
import com.telnozo.view.fuyao.UserInfo;

/** Shared steps of the micro-live tests. */
public class WeLiveTestSupport {

	/** Signs an account of the replacement server in, as LoginActivity does. */
	public static UserInfo signIn(String mobile, String password) {
		UserInfo info = UserUtil.login(mobile, password, "", "", "");
		UserManager.getManager().updateUserInfo(info);
		return info;
	}

	/** Runs the main looper until the condition holds (background tasks answer through it). */
	public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		ShadowLooper.idleMainLooper();
		return condition.getAsBoolean();
	}

	/** Runs the main looper for a second, for work with nothing to wait on (local answers are quick). */
	public static void settle() throws InterruptedException {
		for (int i = 0; i < 50; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
	}
}
