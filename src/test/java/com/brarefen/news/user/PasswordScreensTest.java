/*
 * Covers ActivityFindPassword, opened with a number and an SMS code, and ActivityChangePassword,
 * opened with a number. enter clears the prompt, fills both new-password fields and commits.
 * commit does the same and returns the prompt that follows, and change types the old password
 * first. A screen started without a number finishes at once.
 */
package com.brarefen.news.user;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.telnozo.quanzhou.R;
import com.telnozo.sdk.fuyao.UserManager;
import com.telnozo.sdk.param.Parameter;
import com.telnozo.testing.ServerTest;

import org.junit.Test;

import stubserver.Users;

/** ActivityFindPassword and ActivityChangePassword. */
public class PasswordScreensTest extends ServerTest {
	private ActivityFindPassword find(String mobile, String code) {
		return start(ActivityFindPassword.class, intent(ActivityFindPassword.class)
				.putExtra("mobile", mobile).putExtra("smscode", code));
	}

	private void enter(Activity a, String p1, String p2) {
		type(a, R.id.prompt, "");
		type(a, R.id.password1, p1);
		type(a, R.id.password2, p2);
		click(a, R.id.commit);
	}

	private String commit(Activity a, String p1, String p2) throws Exception {
		enter(a, p1, p2);
		return prompt(a, R.id.prompt);
	}

	@Test
	public void findPasswordSetsTheNewPasswordAndHandsItBack() throws Exception {
		// A code the server really issued, so the reset is accepted.
		ActivityFindPassword a = find("13800000002", Users.sendSmsCode(server.data, "13800000002"));
		enter(a, "newpass", "newpass");
		// The result is set without the screen finishing.
		waitFor(() -> shadowOf(a).getResultCode() == Activity.RESULT_OK);
		assertEquals(str(R.string.brarefen_user_find_pwd_success), toast());
		assertEquals("newpass", Users.byMobile(server.data, "13800000002").getString("password"));
		Intent result = shadowOf(a).getResultIntent();
		// The number and the new password come back under "username" and "password" for the caller
		// to sign in with.
		assertEquals("13800000002", result.getStringExtra("username"));
		assertEquals("newpass", result.getStringExtra("password"));
		assertFalse(a.isFinishing());
	}

	@Test
	public void findPasswordRefusals() throws Exception {
		ActivityFindPassword a = find("13800000002", "000000");
		// A mismatch is refused on the device before the code is checked.
		assertEquals(str(R.string.brarefen_user_pwd_not_equal), commit(a, "newpass", "newpasz"));
		assertEquals(str(R.string.brarefen_user_find_pwd_fail_sms), commit(a, "newpass", "newpass"));
		ActivityFindPassword b = find("13900000009", "000000");
		assertEquals(str(R.string.brarefen_user_find_pwd_fail_phone), commit(b, "newpass", "newpass"));
		// An empty number makes the screen finish straight away.
		assertTrue(find("", "000000").isFinishing());
	}

	private ActivityChangePassword change() {
		return start(ActivityChangePassword.class, intent(ActivityChangePassword.class).putExtra("mobile", "13800000001"));
	}

	private String change(Activity a, String old, String p) throws Exception {
		type(a, R.id.password_old, old);
		return commit(a, p, p);
	}

	@Test
	public void changePasswordSignsOutAndReturnsOk() throws Exception {
		signIn();
		// The stored password is what the sign-out is expected to clear below.
		Parameter.setPassword("123456");
		ActivityChangePassword a = change();
		type(a, R.id.password_old, "123456");
		enter(a, "abcdef", "abcdef");
		waitFor(a::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals(str(R.string.brarefen_user_edit_pwd_success), toast());
		// The change signs the user out, clearing the stored password and name.
		assertEquals("", Parameter.get("password") + Parameter.getName());
		assertNull(UserManager.getManager().getUserInfo());
		assertEquals("abcdef", Users.byMobile(server.data, "13800000001").getString("password"));
	}

	@Test
	public void changePasswordRefusals() throws Exception {
		ActivityChangePassword a = change();
		// A five-character old password is refused on the device as too short.
		assertEquals(str(R.string.brarefen_user_error_pwd_short), change(a, "12345", "abcdef"));
		assertEquals(str(R.string.brarefen_user_edit_pwd_fail_old), change(a, "000000", "abcdef"));
		assertFalse(a.isFinishing());
		a.onBackPressed();
		// Leaving with back reports a cancel.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
		assertTrue(start(ActivityChangePassword.class, intent(ActivityChangePassword.class)).isFinishing());
	}
}
