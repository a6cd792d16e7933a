package com.telnozo.view.personal;

import static com.telnozo.view.personal.PersonalTestSupport.next;
import static com.telnozo.view.personal.PersonalTestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.telnozo.quanzhou.R;
import com.telnozo.sdk.fuyao.UserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ActivityUserInfoTest {
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = new StubServer();
		server.start(StubServer.appPort());
		UserManager.getManager().deleteUserInfo();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static String text(ActivityUserInfo a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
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
