/*
 * Checks ActivityUserInfoEdit, which shows and saves the signed-in user's profile, and
 * UserInfoManager, which fetches the profile for the number in Parameter and hands it to its
 * listeners. setUp signs in and waits until the profile fetched at sign-in has filled Parameter's
 * city and industry. open then waits for the city and industry lists. A save must update
 * Parameter, the server record and UserManager together, and signing out must clear them.
 */
package com.brarefen.news.user;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.brarefen.news.discuz.UserInfo;
import com.telnozo.quanzhou.R;
import com.telnozo.sdk.fuyao.UserManager;
import com.telnozo.sdk.param.Parameter;
import com.telnozo.testing.ServerTest;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import stubserver.Users;

/** ActivityUserInfoEdit and the profile fetcher UserInfoManager. */
public class ActivityUserInfoEditTest extends ServerTest {
	@Before
	public void setUp() throws Exception {
		// 张三 signed in as LoginActivity does; his profile on the server: 福建 (1) 泉州 (101), 信息技术 (1)
		signIn();
		await(() -> "101".equals(Parameter.getShi()) && "1".equals(Parameter.getHangye()));
	}

	private ActivityUserInfoEdit open() throws Exception {
		ActivityUserInfoEdit a = start(ActivityUserInfoEdit.class, intent(ActivityUserInfoEdit.class));
		// The city list is already filled for the user's province, so a city can be picked without
		// choosing a province first.
		waitFor(() -> list(a, R.id.area_list_shi).getCount() > 0 && list(a, R.id.hangye_list).getCount() > 0);
		return a;
	}

	@Test
	public void showsAndSavesTheProfile() throws Exception {
		ActivityUserInfoEdit a = open();
		assertEquals("13800000001", text(a, R.id.mobile));
		assertEquals("张三", text(a, R.id.username));
		assertEquals("福建、泉州", text(a, R.id.area));
		assertEquals("信息技术", text(a, R.id.hangye));
		type(a, R.id.username, "张三丰");
		click(a, R.id.area_line);
		// City row 1 in this province has id 102, which the save writes below.
		pick(a, R.id.area_list_shi, 1);
		click(a, R.id.save);
		// The screen finishes only after the server accepts the save.
		waitFor(a::isFinishing);
		assertEquals(str(R.string.brarefen_user_edit_info_success), toast());
		assertEquals("张三丰 102", Parameter.getName() + " " + Parameter.getShi());
		JSONObject user = Users.byMobile(server.data, "13800000001");
		assertEquals("张三丰 102", user.getString("name") + " " + user.getString("shi"));
		assertEquals("张三丰", UserManager.getManager().getUserInfo().nickname);
	}

	@Test
	public void passwordRowAndLogout() throws Exception {
		ActivityUserInfoEdit a = open();
		click(a, R.id.pwd_line);
		Intent change = shadowOf(a).getNextStartedActivity();
		assertEquals(ActivityChangePassword.class.getName(), change.getComponent().getClassName());
		assertEquals("13800000001", change.getStringExtra("mobile"));
		// Changing the password signs the user out, so an OK result sends the user to the login
		// screen and closes this one.
		shadowOf(a).receiveResult(change, Activity.RESULT_OK, null);
		assertEquals(ActivityLogin.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());

		ActivityUserInfoEdit b = open();
		// An empty name is refused on the device.
		type(b, R.id.username, "");
		click(b, R.id.save);
		assertEquals(str(R.string.brarefen_user_error_input_null), text(b, R.id.prompt));
		click(b, R.id.exit);
		assertEquals(ActivityLogin.class.getName(), shadowOf(b).getNextStartedActivity().getComponent().getClassName());
		// Signing out empties the number, the name and the city together.
		assertEquals("", Parameter.getMobile() + Parameter.getName() + Parameter.getShi());
		assertNull(UserManager.getManager().getUserInfo());
	}

	@Test
	public void profileFetcherRetriesUntilTheUserExists() throws Exception {
		// A one-slot array, so the listener lambda can write the last profile it received.
		UserInfo[] got = new UserInfo[1];
		UserInfoManager m = UserInfoManager.getInstance();
		m.addListener(info -> got[0] = info);
		// A number the server does not know yet.
		Parameter.setMobile("13900000007");
		m.refresh();
		// Long enough for the failed fetch to finish, but short of the 5-second retry.
		idleFor(1500);
		// not found (71): the former profile (张三's, pulled at sign-in) stays; tried again 5 s later
		assertEquals("张三", got[0].name);
		// Parsing the record's text makes a copy, so changing its mobile leaves the original user
		// untouched.
		JSONObject user = new JSONObject(Users.byMobile(server.data, "13800000002").toString());
		Users.all(server.data).put(user.put("mobile", "13900000007"));
		// Advancing the clock 5 s fires the retry, which now finds the new record.
		ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
		waitFor(() -> "李四".equals(got[0].name));
		// The retried fetch fills name, city and industry, and also updates Parameter.
		assertEquals("李四 201 3", got[0].name + " " + got[0].shi + " " + got[0].hangye);
		assertEquals("李四", Parameter.getName());
	}
}
