/*
 * Checks the settings screen against the server: the live bitrate row, the share row, the logout
 * row, and the rows that need an account. Each test starts signed out with bitrate mode 0, which
 * the screen shows as automatic. The bitrate test runs the picker activity from the intent the
 * settings screen sent, then pauses and resumes the settings screen so the label is read again
 * from the stored mode.
 */
package com.telnozo.view.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.telnozo.quanzhou.R;
import com.telnozo.sdk.fuyao.UserManager;
import com.telnozo.sdk.param.Parameter;
import com.telnozo.tmain.ActivityWebDetail;
import com.telnozo.weilive.ActivityWeiLiveBitRateSelect;
import com.telnozo.testing.ServerTest;

import cn.sharesdk.framework.Platform;
import stubserver.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class ActivitySettingTest extends ServerTest {
	@Before
	public void setUp() throws Exception {
		UserManager.getManager().deleteUserInfo();
		// Reset so that a mode stored by an earlier test cannot change the first label read.
		Parameter.setWlBitrateMode(0);
	}

	@Test
	public void bitrateChosenInThePickerShowsOnReturn() {
		ActivityController<ActivitySetting> c = Robolectric.buildActivity(ActivitySetting.class).setup();
		ActivitySetting setting = c.get();
		TextView mode = (TextView) setting.findViewById(R.id.ll_wl_bitrate_text);
		assertEquals(setting.getString(R.string.weilive_bitrate_auto), mode.getText().toString());
		setting.findViewById(R.id.ll_wl_bitrate).performClick();
		Intent pick = next(setting);
		assertEquals(ActivityWeiLiveBitRateSelect.class.getName(), pick.getComponent().getClassName());

		ActivityWeiLiveBitRateSelect picker = Robolectric.buildActivity(ActivityWeiLiveBitRateSelect.class, pick).setup().get();
		picker.findViewById(R.id.wl_bitrate_high).performClick();
		assertTrue(picker.isFinishing());
		// The high choice stores mode 3 and finishes the picker.
		assertEquals(3, Parameter.getWlBitrateMode());

		// The label is expected to change only after pause and resume, when the screen reads the
		// mode again.
		c.pause().resume();
		assertEquals(setting.getString(R.string.weilive_bitrate_high), mode.getText().toString());
	}

	@Test
	public void recommendToFriendsSharesTheAppFromTheSettings() throws Exception {
		signIn();
		ActivitySetting setting = Robolectric.buildActivity(ActivitySetting.class).setup().get();
		setting.findViewById(R.id.ll_send_friends).performClick();
		// The shared link is the /h5/app page on the server's app port, and the awaited toast is
		// the share_success_getcoin format filled with 2.
		Platform.ShareParams sent = Platform.getLastShareParams();
		assertEquals(setting.getString(R.string.app_name), sent.getTitle());
		assertEquals("http://127.0.0.1:" + StubServer.appPort() + "/h5/app", sent.getTitleUrl());
		assertTrue(sent.getText().startsWith("泉州城市新闻与视听"));
		await(() -> String.format(setting.getString(R.string.share_success_getcoin), 2).equals(toast()));
	}

	@Test
	public void logoutRowOnlyWithAnAccountAndSignsOut() {
		// Signed out, the logout row is hidden. Signed in, it shows, and a tap clears the stored
		// account and closes the screen.
		ActivitySetting none = Robolectric.buildActivity(ActivitySetting.class).setup().get();
		assertEquals(View.GONE, none.findViewById(R.id.ll_exit_user).getVisibility());

		signIn();
		ActivitySetting setting = Robolectric.buildActivity(ActivitySetting.class).setup().get();
		assertEquals(View.VISIBLE, setting.findViewById(R.id.ll_exit_user).getVisibility());
		setting.findViewById(R.id.ll_exit_user).performClick();
		assertNull(UserManager.getManager().getUserInfo());
		assertTrue(setting.isFinishing());
	}

	@Test
	public void feedbackAndPasswordNeedTheAccount() {
		Parameter.set("uri_feedback", "http://example.invalid/fb");
		ActivitySetting setting = Robolectric.buildActivity(ActivitySetting.class).setup().get();
		// Without an account, the feedback row opens the login screen first.
		setting.findViewById(R.id.ll_option_forward).performClick();
		assertEquals("com.telnozo.sdk.fuyao.login.LoginActivity", next(setting).getComponent().getClassName());

		signIn();
		setting.findViewById(R.id.ll_option_forward).performClick();
		Intent fb = next(setting);
		assertEquals(ActivityWebDetail.class.getName(), fb.getComponent().getClassName());
		assertEquals("feedBack", fb.getStringExtra("type"));
		// os, project and ver are appended after a question mark, because uri_feedback as set has
		// no query of its own.
		assertEquals("http://example.invalid/fb?os=1&project=" + Parameter.getProjectId() + "&ver="
				+ Parameter.getSoftVer(), fb.getStringExtra("url"));
		setting.findViewById(R.id.ll_modify_pwd).performClick();
		Intent pwd = next(setting);
		assertEquals(com.brarefen.news.user.ActivityChangePassword.class.getName(), pwd.getComponent().getClassName());
		// The password screen receives the signed-in account's mobile number.
		assertEquals("13800000001", pwd.getStringExtra("mobile"));
	}
}
