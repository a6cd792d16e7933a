/*
 * Drives the register and forgot-password screens against the server the base class starts. It
 * types into fields and clicks buttons through the shared helpers, then reads the outcome from
 * toasts, the activity result and the server's stored data. The register test needs the SMS code
 * the server recorded, so it waits until the server's data holds it before reading it. SMS event
 * handlers that the screens register are removed after each test so none survive into the next.
 */
package com.telnozo.sdk.fuyao;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.brarefen.news.user.ActivityFindPassword;
import com.telnozo.quanzhou.R;
import com.telnozo.sdk.fuyao.login.ForgotPasswordActivity;
import com.telnozo.sdk.fuyao.login.RegisterActivityCyh;
import com.telnozo.testing.ServerTest;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubserver.Users;

import cn.smssdk.SMSSDK;

/** The register and forgot-password screens LoginActivity opens. */
public class RegisterActivityCyhTest extends ServerTest {
	/**
	 * Runs after every test so that handlers registered by one screen never receive events from a
	 * later test.
	 */
	@After
	public void tearDown() {
		SMSSDK.unregisterAllEventHandler();
	}

	/**
	 * Fills in the code, a nickname and a matching password pair, then submits. The caller picks
	 * the code, so the same steps cover both the rejected case and the accepted one.
	 */
	private void register(Activity a, String code) {
		type(a, R.id.yzm, code);
		type(a, R.id.et_username, "小陈");
		type(a, R.id.pwd, "abc123");
		type(a, R.id.et_pwd_confirm, "abc123");
		click(a, R.id.registerandlogin);
	}

	@Test
	public void registersWithTheSmsCodeAndHandsTheAccountBack() throws Exception {
		// a register screen opened and closed before hears nothing of this one's code
		Robolectric.buildActivity(RegisterActivityCyh.class, intent(RegisterActivityCyh.class)).setup().destroy();
		RegisterActivityCyh a = start(RegisterActivityCyh.class, intent(RegisterActivityCyh.class));
		// With the phone field still empty, the click only shows the empty-number hint. A number
		// that does not match the expected format gets the format-error toast instead.
		click(a, R.id.getyzm);
		assertEquals(str(R.string.st_login_hint_telephone), toast());
		type(a, R.id.telephone, "23900000011");
		click(a, R.id.getyzm);
		assertEquals(str(R.string.st_login_hint_telephone_format_error), toast());
		type(a, R.id.telephone, "13900000011");
		click(a, R.id.getyzm);
		// The button is disabled as soon as a valid request goes out, before any answer arrives.
		assertFalse(a.findViewById(R.id.getyzm).isEnabled());
		waitFor(() -> server.data.file("accounts").has("sms"));
		idleFor(200);
		assertEquals("验证码已经发送", toast());
		// Three toasts in all (empty hint, format error, sent notice), so the screen destroyed
		// earlier added none of its own.
		assertEquals(3, ShadowToast.shownToastCount());
		String code = smsCode("13900000011");

		// A code sure to differ from the real one: if the server happened to send all zeros, ones
		// are typed instead.
		register(a, "000000".equals(code) ? "111111" : "000000");
		waitFor(() -> "验证码错误或已过期".equals(toast()));
		// The toast is asserted right after the click with no wait, so the password mismatch is
		// reported before any server round trip.
		type(a, R.id.et_pwd_confirm, "abc124");
		click(a, R.id.registerandlogin);
		assertEquals(str(R.string.st_text13), toast());
		// With the right code the screen finishes and hands the mobile number and password back in
		// its result intent. The server's account record stores the same password.
		register(a, code);
		waitFor(a::isFinishing);
		assertEquals(str(R.string.brarefen_user_register_success), toast());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		Intent result = shadowOf(a).getResultIntent();
		assertEquals("13900000011 abc123", result.getStringExtra("username") + " " + result.getStringExtra("password"));
		assertEquals("小陈", UserManager.getManager().getUserInfo().nickname);
		assertEquals("abc123", Users.byMobile(server.data, "13900000011").getString("password"));
	}

	@Test
	public void forgotPasswordRunsTheFindPasswordFlowForTheCaller() throws Exception {
		// The screen must open with the find-password title, and the agreement box is ticked
		// before the number is submitted.
		ForgotPasswordActivity a = start(ForgotPasswordActivity.class, intent(ForgotPasswordActivity.class));
		assertEquals(str(R.string.brarefen_find_password), text(a, R.id.title));
		((android.widget.CheckBox) a.findViewById(R.id.agree)).setChecked(true);
		type(a, R.id.mobile, "13800000001");
		click(a, R.id.commit);
		// The code field shows only after the server has sent an SMS. The second commit then
		// starts the next screen and finishes this one.
		waitFor(() -> shown(a, R.id.smscode));
		type(a, R.id.smscode, smsCode("13800000001"));
		click(a, R.id.commit);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(ActivityFindPassword.class.getName(), next.getComponent().getClassName());
		// the new password goes to LoginActivity, which opened this screen for a result
		assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
		assertTrue(a.isFinishing());
	}
}
