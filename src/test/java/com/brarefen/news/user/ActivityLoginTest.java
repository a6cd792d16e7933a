/*
 * Exercises ActivityLogin against the stub server: input checks made on the device, refusals
 * returned by the server, a successful sign-in and the links to the SMS-code step. enter clears
 * the prompt before it types and commits, and login then returns the prompt text. This way each
 * attempt reads only its own message, never one left by the attempt before. A success is checked
 * in both UserManager and Parameter.
 */
package com.brarefen.news.user;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.telnozo.quanzhou.R;
import com.telnozo.sdk.fuyao.UserManager;
import com.telnozo.sdk.param.Parameter;
import com.telnozo.tmain.ActivityMain;
import com.telnozo.start.Host;
import com.telnozo.testing.ServerTest;

import org.junit.Before;
import org.junit.Test;

public class ActivityLoginTest extends ServerTest {
	@Before
	public void setUp() throws Exception {
		Host.bindUpgradeService();
	}

	private void enter(ActivityLogin a, String mobile, String pwd) {
		// Clearing the prompt first stops a stale message from an earlier attempt from being read
		// as this attempt's answer.
		type(a, R.id.prompt, "");
		type(a, R.id.mobile, mobile);
		type(a, R.id.password, pwd);
		click(a, R.id.commit);
	}

	private String login(ActivityLogin a, String mobile, String pwd) throws Exception {
		enter(a, mobile, pwd);
		return prompt(a, R.id.prompt);
	}

	@Test
	public void loginStoresTheUserInBothSystemsAndOpensMain() throws Exception {
		ActivityLogin a = start(ActivityLogin.class, intent(ActivityLogin.class));
		enter(a, "13800000001", "123456");
		// The number field is disabled while the request is in flight.
		assertFalse(a.findViewById(R.id.mobile).isEnabled());
		// Waits until both stores hold the user, because they are filled separately.
		waitFor(() -> UserManager.getManager().getUserInfo() != null && "张三".equals(Parameter.getName()));
		assertEquals(str(R.string.brarefen_user_login_success), toast());
		assertEquals("13800000001", Parameter.getMobile());
		// The password is kept in Parameter under the "password" key.
		assertEquals("123456", Parameter.get("password"));
		assertEquals("101", Parameter.getShi());
		assertNotNull(UserManager.getManager().getCookie());
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(ActivityMain.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void inputIsCheckedBeforeAnyRequest() throws Exception {
		ActivityLogin a = start(ActivityLogin.class, intent(ActivityLogin.class));
		assertEquals(str(R.string.brarefen_user_error_input_null), login(a, "", "123456"));
		assertEquals(str(R.string.brarefen_user_error_mobile_short), login(a, "1380000", "123456"));
		assertEquals(str(R.string.brarefen_user_error_pwd_short), login(a, "13800000001", "12345"));
		// The field stays enabled, which shows none of the three bad inputs sent a request.
		assertTrue(a.findViewById(R.id.mobile).isEnabled());
	}

	@Test
	public void serverRefusalsShowTheirMessages() throws Exception {
		ActivityLogin a = start(ActivityLogin.class, intent(ActivityLogin.class));
		// A password stored beforehand, to check that a refused password clears it.
		Parameter.setPassword("654321");
		assertEquals(str(R.string.brarefen_user_login_fail_pwd), login(a, "13800000001", "000000"));
		assertEquals("", Parameter.get("password"));
		assertEquals(str(R.string.brarefen_user_login_fail_phone), login(a, "13900000009", "123456"));
		assertEquals(str(R.string.brarefen_user_check_style), login(a, "23800000001", "123456"));
		// With the server stopped, the request fails with the network message and no user is
		// stored.
		server.stop();
		assertEquals(str(R.string.brarefen_user_error_net), login(a, "13800000001", "123456"));
		assertNull(UserManager.getManager().getUserInfo());
	}

	@Test
	public void linksOpenTheSmsStepForRegisterAndForgottenPassword() {
		ActivityLogin a = start(ActivityLogin.class, intent(ActivityLogin.class));
		click(a, R.id.to_register);
		Intent reg = shadowOf(a).getNextStartedActivity();
		assertEquals(ActivitySmsCode.class.getName(), reg.getComponent().getClassName());
		// The SMS step learns which flow it serves from the "type" extra. Register and forgotten
		// password each send their own value.
		assertEquals(2, reg.getIntExtra("type", 0));
		click(a, R.id.forget);
		assertEquals(5, shadowOf(a).getNextStartedActivity().getIntExtra("type", 0));
	}
}
