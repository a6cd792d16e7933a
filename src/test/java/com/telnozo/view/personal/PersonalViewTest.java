/*
 * Hosts the personal-centre fragment in a plain FragmentActivity and checks it against the server.
 * The header shows a login prompt or the account, refreshing on resume and on the result of
 * request 132. Check-in grants coins once per day per account. Rows that need an account open
 * login first, while the others open at once. Each test starts with no stored account, and open
 * waits until the first refresh has filled the nickname.
 */
package com.telnozo.view.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.telnozo.quanzhou.R;
import com.telnozo.sdk.fuyao.UserManager;
import com.telnozo.sdk.param.Parameter;
import com.telnozo.tmain.ActivityMall;
import com.telnozo.tmain.ActivityWebDetail;
import com.telnozo.tmain.fragment.FragmentPersonal;
import com.telnozo.view.fuyao.UserInfo;
import com.telnozo.testing.ServerTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The personal centre tab as ActivityMain hosts it: FragmentPersonal -> PersonalView. */
public class PersonalViewTest extends ServerTest {
	/**
	 * Set by open. The helpers read views from host, and the tests call the fragment's lifecycle
	 * methods directly.
	 */
	private FragmentActivity host;
	private FragmentPersonal fragment;

	@Before
	public void setUp() throws Exception {
		UserManager.getManager().deleteUserInfo();
	}

	private void open() throws Exception {
		host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		fragment = new FragmentPersonal(null, null, null);
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		// the first refresh answers for the stored account (or its absence) and draws the header
		waitFor(() -> host.findViewById(R.id.nickname) != null && text(R.id.nickname).length() > 0);
	}

	private String text(int id) {
		return ((TextView) host.findViewById(id)).getText().toString();
	}

	private void click(int id) {
		host.findViewById(id).performClick();
	}

	@Test
	public void headerFollowsTheAccountAndTheServer() throws Exception {
		open();
		assertEquals(host.getString(R.string.userinfo_prompt_login_need), text(R.id.nickname));
		click(R.id.user);
		// Both the login and profile screens are started for result with request code 132. The
		// test replays that code to onActivityResult so the fragment refreshes after the sign-in.
		ShadowActivity.IntentForResult login = shadowOf(host).getNextStartedActivityForResult();
		assertEquals("com.telnozo.sdk.fuyao.login.LoginActivity", login.intent.getComponent().getClassName());
		assertEquals(132, login.requestCode);

		signIn();
		fragment.onActivityResult(132, 0, null);
		assertEquals("张三", text(R.id.nickname));
		// The mobile number is shown masked after the st_text38 prefix, keeping the first three
		// and last four digits, as in 138****0001.
		assertEquals(host.getString(R.string.st_text38) + "138****0001", text(R.id.mobile));
		click(R.id.user);
		ShadowActivity.IntentForResult profile = shadowOf(host).getNextStartedActivityForResult();
		assertEquals(ActivityUserInfo.class.getName(), profile.intent.getComponent().getClassName());
		assertEquals(132, profile.requestCode);

		// a cookie the server no longer knows drops the local account on the next refresh
		UserManager.getManager().getUserInfo().cookie = "sid-gone";
		// Calling onResume directly runs the same refresh the fragment performs when it is shown
		// again.
		fragment.onResume();
		waitFor(() -> UserManager.getManager().getUserInfo() == null);
		assertNull(UserManager.getManager().getUserInfo());
		assertEquals(host.getString(R.string.userinfo_prompt_login_need), text(R.id.nickname));

		// no answer at all: the header stays and the network toast shows
		server.stop();
		fragment.onResume();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(host.getString(R.string.network_watch_no), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void checkInGrantsCoinsOncePerDay() throws Exception {
		signIn();
		open();
		// The first check-in of the day opens a dialog whose fubi text is the number of coins
		// granted, which must be positive.
		click(R.id.check_in);
		waitFor(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.fubi) != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		String coins = ((TextView) dialog.findViewById(R.id.fubi)).getText().toString();
		assertTrue(Integer.parseInt(coins) > 0);

		// this run knows today's sign-in is done: only the toast, no request
		click(R.id.check_in);
		assertEquals(host.getString(R.string.userinfo_qiandao_ed), ShadowToast.getTextOfLatestToast());

		// after a logout the client asks again, and the server refuses a second sign-in today
		UserManager.getManager().deleteUserInfo();
		signIn();
		// Reset so the wait below sees only a toast from this tap, not the one left by the earlier
		// tap.
		ShadowToast.reset();
		click(R.id.check_in);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(host.getString(R.string.userinfo_qiandao_ed), ShadowToast.getTextOfLatestToast());

		// another user gets his own coins
		signIn("13800000002", "654321");
		click(R.id.check_in);
		// A new dialog, distinct from the first one, shows that the second account received its
		// own grant.
		waitFor(() -> ShadowDialog.getLatestDialog() != dialog
				&& ShadowDialog.getLatestDialog().findViewById(R.id.fubi) != null);
		assertTrue(ShadowDialog.getLatestDialog() != dialog);
	}

	@Test
	public void rowsNeedingAnAccountOpenLoginFirst() throws Exception {
		Parameter.set("uri_my_daijinquan", "http://example.invalid/vouchers");
		Parameter.set("uri_fubi_des", "http://example.invalid/fubi_rules");
		Parameter.set("uri_shopping_car", "http://example.invalid/cart");
		open();
		// Signed out, vouchers opens the login screen, while the coin rules and the cart open
		// directly. The cart opens the mall with ismarket set to true.
		click(R.id.vouchers);
		assertEquals("com.telnozo.sdk.fuyao.login.LoginActivity", next(host).getComponent().getClassName());
		click(R.id.fubi_desc);
		Intent rules = next(host);
		assertEquals(ActivityWebDetail.class.getName(), rules.getComponent().getClassName());
		assertEquals("http://example.invalid/fubi_rules", rules.getStringExtra("url"));
		click(R.id.shopping);
		Intent cart = next(host);
		assertEquals(ActivityMall.class.getName(), cart.getComponent().getClassName());
		assertTrue(cart.getBooleanExtra("ismarket", false));
		assertEquals("http://example.invalid/cart", cart.getStringExtra("url"));

		// signIn returns the stored account, whose mpno the password screen must receive and whose
		// cookie the sign-in has set.
		UserInfo user = signIn();
		click(R.id.vouchers);
		Intent vouchers = next(host);
		assertEquals(ActivityWebDetail.class.getName(), vouchers.getComponent().getClassName());
		assertEquals(host.getString(R.string.personal_vouchers), vouchers.getStringExtra("title"));
		assertEquals("http://example.invalid/vouchers", vouchers.getStringExtra("url"));
		click(R.id.edit_password);
		Intent pwd = next(host);
		assertEquals(com.brarefen.news.user.ActivityChangePassword.class.getName(), pwd.getComponent().getClassName());
		assertEquals(user.mpno, pwd.getStringExtra("mobile"));
		assertNotNull(user.cookie);
	}
}
