/*
 * Drives ActivityRegister the way the SMS step opens it, with the number and the typed code as
 * extras, through the area and industry pickers to a registration on the stub server.
 * Users.sendSmsCode issues a real code in the server data, while a made-up code stands in for a
 * wrong one. open waits for the province and industry lists to load. commitWithFirstRows only
 * opens the city and industry rows, which leaves their first entries chosen. Success is checked on
 * the device (Parameter, UserManager) and in the server's user record.
 */
package com.brarefen.news.user;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import com.telnozo.quanzhou.R;
import com.telnozo.sdk.fuyao.UserManager;
import com.telnozo.sdk.param.Parameter;
import com.telnozo.tmain.ActivityMain;
import com.telnozo.testing.ServerTest;

import org.json.JSONObject;
import org.junit.Test;

import stubserver.Users;

public class ActivityRegisterTest extends ServerTest {
	private ActivityRegister open(String mobile, String code) throws Exception {
		ActivityRegister a = start(ActivityRegister.class, intent(ActivityRegister.class)
				.putExtra("mobile", mobile).putExtra("smscode", code));
		// Both lists come from the server, so a pick made before they load would find no rows.
		waitFor(() -> list(a, R.id.area_list_sheng).getCount() > 0 && list(a, R.id.hangye_list).getCount() > 0);
		return a;
	}

	private void fill(ActivityRegister a, String pwd2) {
		type(a, R.id.username, "王五");
		type(a, R.id.password1, "abcdef");
		type(a, R.id.password2, pwd2);
	}

	/** Keeps the first city and industry (their lists opened) and commits; the prompt that follows. */
	private String commitWithFirstRows(ActivityRegister a) throws Exception {
		fill(a, "abcdef");
		click(a, R.id.area_line);
		click(a, R.id.hangye_line);
		click(a, R.id.hangye_line);
		click(a, R.id.commit);
		return prompt(a, R.id.prompt);
	}

	@Test
	public void registersWithAreaAndIndustryAndSignsIn() throws Exception {
		String code = Users.sendSmsCode(server.data, "13900000003");
		ActivityRegister a = open("13900000003", code);
		assertEquals("13900000003", text(a, R.id.mobile));
		// The number comes from the intent and cannot be edited here.
		assertFalse(a.findViewById(R.id.mobile).isEnabled());
		click(a, R.id.area_line);
		assertTrue(shown(a, R.id.area_list_parent));
		pick(a, R.id.area_list_sheng, 1);
		// Province row 1 has two cities, so the city list is refilled for the chosen province.
		assertEquals(2, list(a, R.id.area_list_shi).getCount());
		pick(a, R.id.area_list_shi, 1);
		// Picking a city closes the area panel and writes "province、city" into the area field.
		assertFalse(shown(a, R.id.area_list_parent));
		assertEquals("广东、深圳", text(a, R.id.area));
		click(a, R.id.hangye_line);
		pick(a, R.id.hangye_list, 2);
		assertEquals("制造业", text(a, R.id.hangye));

		// A confirmation that differs from the password is refused on the device, before any
		// request is sent.
		fill(a, "abcdeg");
		click(a, R.id.commit);
		assertEquals(str(R.string.brarefen_user_pwd_not_equal), text(a, R.id.prompt));
		fill(a, "abcdef");
		click(a, R.id.commit);
		waitFor(() -> UserManager.getManager().getUserInfo() != null);
		assertEquals(str(R.string.brarefen_user_register_success), toast());
		assertEquals("13900000003", Parameter.getMobile());
		assertEquals("王五", Parameter.getName());
		// The picked rows are stored as their ids, not their positions: province row 1, city row 1
		// and industry row 2 are stored as 2, 202 and 3.
		assertEquals("2/202/3", Parameter.getSheng() + "/" + Parameter.getShi() + "/" + Parameter.getHangye());
		assertEquals(ActivityMain.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		JSONObject user = Users.byMobile(server.data, "13900000003");
		// The server record holds the same name, password and city id.
		assertEquals("王五 abcdef 202", user.getString("name") + " " + user.getString("password") + " " + user.getString("shi"));
		assertEquals("王五", UserManager.getManager().getUserInfo().nickname);
	}

	@Test
	public void refusals() throws Exception {
		ActivityRegister a = open("13800000001", Users.sendSmsCode(server.data, "13800000001"));
		fill(a, "abcdef");
		click(a, R.id.commit);
		// the industry and the city count as chosen only once their lists were opened
		assertEquals(str(R.string.brarefen_user_error_input_null), text(a, R.id.prompt));
		// Clears the leftover message so the prompt read next belongs to the following commit.
		type(a, R.id.prompt, "");
		assertEquals(str(R.string.brarefen_user_register_fail_used), commitWithFirstRows(a));
		// a wrong SMS code (33)
		assertEquals(str(R.string.brarefen_user_register_fail_sms), commitWithFirstRows(open("13900000004", "000000")));
		// A registration refused for its code leaves no record on the server.
		assertNull(Users.byMobile(server.data, "13900000004"));
	}
}
