/*
 * Drives LoginActivity by phone number, by QQ and by WeChat, and checks its links to register and
 * to recover a password. The Tencent and WXAPIFactory classes used here take a signed-in QQ
 * identity, whether WeChat is installed, and the auth code it returns. tearDown resets these after
 * every test so they do not leak into the next one. signedIn waits for the screen to finish with
 * RESULT_OK and a success toast, then returns UserManager's user. WeChat answers through
 * WXEntryActivity, which weixin starts with the intent the login screen sent.
 */
package com.telnozo.sdk.fuyao;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.telnozo.quanzhou.R;
import com.telnozo.quanzhou.wxapi.WXEntryActivity;
import com.telnozo.sdk.fuyao.login.ForgotPasswordActivity;
import com.telnozo.sdk.fuyao.login.LoginActivity;
import com.telnozo.sdk.fuyao.login.RegisterActivityCyh;
import com.telnozo.sdk.param.Parameter;
import com.telnozo.view.fuyao.UserInfo;
import com.telnozo.testing.ServerTest;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

public class LoginActivityTest extends ServerTest {
	@After
	public void tearDown() {
		Tencent.clearSignedInIdentity();
		WXAPIFactory.setWXAppInstalled(false);
		WXAPIFactory.setAuthCode(null);
	}

	private LoginActivity open() {
		return start(LoginActivity.class, intent(LoginActivity.class));
	}

	private UserInfo signedIn(LoginActivity a) throws Exception {
		waitFor(a::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals(str(R.string.brarefen_user_login_success), toast());
		return UserManager.getManager().getUserInfo();
	}

	@Test
	public void phoneLoginKeepsTheAccountForBothSystemsAndTheNextPrefill() throws Exception {
		LoginActivity a = open();
		// Empty fields are refused with a toast and no request.
		click(a, R.id.bt_login);
		assertEquals(str(R.string.st_text2008), toast());
		type(a, R.id.et_username, "13800000001");
		type(a, R.id.et_password, "000000");
		click(a, R.id.bt_login);
		// The server's wrong-password message is shown, and nothing is stored.
		waitFor(() -> "密码错误".equals(toast()));
		assertNull(UserManager.getManager().getUserInfo());

		type(a, R.id.et_password, "123456");
		click(a, R.id.bt_login);
		UserInfo info = signedIn(a);
		assertEquals("13800000001 张三", info.mpno + " " + info.nickname);
		assertTrue(info.cookie.length() > 0);
		assertEquals("13800000001 张三", Parameter.getMobile() + " " + Parameter.getName());
		// A later login screen prefills both the number and the password from the stored account.
		LoginActivity again = open();
		assertEquals("13800000001", text(again, R.id.et_username));
		assertEquals("123456", text(again, R.id.et_password));
		// signed out, the number stays for the prefill, also when the personal page signs out again
		UserManager.getManager().deleteUserInfo();
		UserManager.getManager().deleteUserInfo();
		assertEquals("13800000001", text(open(), R.id.et_username));
	}

	@Test
	public void qqLoginInAuthMode() throws Exception {
		// The "isAuth" extra selects auth mode, which also sends the broadcast checked below.
		LoginActivity a = start(LoginActivity.class, intent(LoginActivity.class).putExtra("isAuth", true));
		// With no QQ identity set, the attempt fails with a toast.
		click(a, R.id.bt_qq_login);
		waitFor(() -> toast() != null);
		assertEquals(str(R.string.st_text2007), toast());
		Tencent.setSignedInIdentity("QQOPENID0001", "qq-token", "泉州阿明", "http://example.invalid/qq.png", "福建", "泉州", "女");
		click(a, R.id.bt_qq_login);
		UserInfo info = signedIn(a);
		// For a QQ sign-in, mpno holds the QQ openid.
		assertEquals("QQOPENID0001 泉州阿明 0", info.mpno + " " + info.nickname + " " + info.gender);
		// The QQ avatar address is kept for UserUtil.
		assertEquals("http://example.invalid/qq.png", UserUtil.getHeadImgUrl());
		assertEquals("user_auth_action",
				shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
	}

	/** WeChat answers at WXEntryActivity, which hands the code to LoginActivity. */
	private void weixin(LoginActivity a) {
		click(a, R.id.bt_wx_login);
		Intent answer = shadowOf(a).getNextStartedActivity();
		assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
		assertTrue(start(WXEntryActivity.class, answer).isFinishing());
	}

	@Test
	public void weixinLogin() throws Exception {
		LoginActivity a = open();
		click(a, R.id.bt_wx_login);
		// WeChat not installed gives its own toast, and nothing is started.
		assertEquals(str(R.string.st_text2005), toast());
		WXAPIFactory.setWXAppInstalled(true);
		weixin(a);
		// No auth code set, so the exchange fails with this toast.
		waitFor(() -> str(R.string.st_text2004).equals(toast()));
		WXAPIFactory.setAuthCode("wx-code-unknown");
		weixin(a);
		// A code the server does not accept gives a different toast from a missing code.
		waitFor(() -> str(R.string.st_text2003).equals(toast()));
		WXAPIFactory.setAuthCode("wx-code-demo");
		weixin(a);
		UserInfo info = signedIn(a);
		assertEquals("微信用户 0", info.nickname + " " + info.gender);
	}

	@Test
	public void registerAndForgotPasswordComeBackWithTheAccount() throws Exception {
		LoginActivity a = open();
		click(a, R.id.tv_forgot_pwd);
		IntentForResult forgot = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(ForgotPasswordActivity.class.getName(), forgot.intent.getComponent().getClassName());
		// The forgotten-password screen is opened for a result with request code 2.
		assertEquals(2, forgot.requestCode);
		click(a, R.id.tv_register);
		IntentForResult register = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(RegisterActivityCyh.class.getName(), register.intent.getComponent().getClassName());
		// A successful register result carrying the credentials fills the number and signs in
		// without another click.
		shadowOf(a).receiveResult(register.intent, Activity.RESULT_OK,
				new Intent().putExtra("username", "13800000002").putExtra("password", "654321"));
		assertEquals("13800000002", text(a, R.id.et_username));
		assertEquals("13800000002", signedIn(a).mpno);
	}
}
