/*
 * Checks the profile screen for a signed-in account: it shows the account's nickname, gender,
 * number and birth date, opens the edit screen, and its logout clears the stored account and
 * finishes the screen. gender is set to 0 on the stored account before the screen starts, and the
 * screen shows that as the female label.
 */
package com.telnozo.view.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.telnozo.quanzhou.R;
import com.telnozo.sdk.fuyao.UserManager;
import com.telnozo.testing.ServerTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class ActivityUserInfoTest extends ServerTest {
	@Before
	public void setUp() throws Exception {
		UserManager.getManager().deleteUserInfo();
	}

	@Test
	public void profileShowsTheAccountEditsAndSignsOut() {
		signIn();
		UserManager.getManager().getUserInfo().gender = "0";
		ActivityUserInfo a = Robolectric.buildActivity(ActivityUserInfo.class).setup().get();
		assertEquals("张三", text(a, R.id.nickname));
		assertEquals(a.getString(R.string.userinfo_female), text(a, R.id.sexual));
		assertEquals("13800000001", text(a, R.id.tv_user_id));
		assertEquals("1990-05-01", text(a, R.id.tv_birth));

		a.findViewById(R.id.edit).performClick();
		assertEquals(com.brarefen.news.user.ActivityUserInfoEdit.class.getName(), next(a).getComponent().getClassName());

		a.findViewById(R.id.userinfo_logout).performClick();
		assertNull(UserManager.getManager().getUserInfo());
		assertTrue(a.isFinishing());
	}
}
