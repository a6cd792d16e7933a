/*
 * Drives the main shell as the launcher starts it, with the drawer menu, the cached column
 * fragments, the bottom bar, new intents and EventBus events. It also covers the platform config
 * kept in Parameter, the upgrade notice, the back key sequence, recreation and background sign-in.
 * launch() must run first in each test; it fills controller and main, and the helpers use them to
 * find drawer rows by title and the fragment on show. Clicks idle the main looper so fragment
 * changes are applied before the asserts.
 */
package com.telnozo.tmain;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.telnozo.cms.column.ColumnBean;
import com.telnozo.quanzhou.R;
import com.telnozo.sdk.fuyao.UserManager;
import com.telnozo.sdk.param.Parameter;
import com.telnozo.start.Host;
import com.telnozo.tmain.fragment.*;
import com.telnozo.view.audio.ActivityRadio;
import com.telnozo.view.fuyao.EventAction;
import com.telnozo.view.fuyao.UserInfo;
import com.telnozo.testing.ServerTest;

import de.greenrobot.event.EventBus;
import stubserver.StubServer;

/** The app shell through ActivityMain as the launcher starts it, against the replacement server. */
public class ActivityMainTest extends ServerTest {
	/**
	 * Set by launch(); the tear-down destroys it unless the test has already ended the activity.
	 */
	private ActivityController<ActivityMain> controller;
	private ActivityMain main;

	@After
	public void tearDown() {
		if (controller != null && !main.isDestroyed()) {
			controller.destroy();
		}
	}

	/**
	 * Searched from the window's decor view, so the drawer's list of rows is found wherever it is
	 * attached.
	 */
	private ViewGroup menu() {
		return (ViewGroup) main.getWindow().getDecorView().findViewById(R.id.menu);
	}

	private void launch() throws Exception {
		controller = Host.launch();
		main = controller.get();
		// Waits up to 10 seconds for the drawer rows to come in from the server; the menu is
		// loaded asynchronously.
		assertTrue("menu loaded", waitFor(() -> menu().getChildCount() > 0, 10000));
	}

	/** The clickable menu view (column1 row or column2 half) showing this title. */
	private View row(String title) {
		// Each menu child is a single row, a divider or a pair. A single row's label is R.id.text;
		// in a pair, the left half uses text1 and the right half text2.
		for (int i = 0; i < menu().getChildCount(); i++) {
			for (View v : menu().getChildAt(i).getTouchables()) {
				TextView t = v.findViewById(R.id.text) != null ? (TextView) v.findViewById(R.id.text)
						: (TextView) v.findViewById(v.getId() == R.id.left ? R.id.text1 : R.id.text2);
				if (t != null && title.equals(t.getText().toString())) {
					return v;
				}
			}
		}
		// A missing title fails the test, so calling row() alone also asserts that the row exists.
		throw new AssertionError("no row " + title);
	}

	private Fragment shown() {
		// The fragment manager's list can hold null entries; the first fragment that is added,
		// visible and not detached is the one on show.
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f != null && f.isAdded() && !f.isHidden() && !f.isDetached()) {
				return f;
			}
		}
		return null;
	}

	private void click(String title) {
		tap(row(title));
	}

	private static void tap(View v) {
		v.performClick();
		// Runs what the click posted to the main looper, such as fragment transactions, before the
		// caller checks the result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void launchOpensHomeColumnWithBarTintAndEventBus() throws Exception {
		launch();
		assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0);
		assertTrue(EventBus.getDefault().isRegistered(main));
		FragmentHome home = (FragmentHome) shown();
		assertEquals(-9992, home.columnBean.getId());
		// the home pager's tabs are the server's top-level columns
		ViewGroup tabs = home.getView().findViewById(R.id.pager_tabs);
		assertTrue(waitFor(() -> tabs.getChildCount() > 0, 5000));
		assertEquals("热点新闻", ((TextView) tabs.getChildAt(0)).getText().toString());
	}

	@Test
	public void drawerPairsRowsAndKeepsThemWhenReloadFails() throws Exception {
		launch();
		// 16 items: 4 pairs of position 1/2 -> 12 rows and 11 dividers between them
		assertEquals(23, menu().getChildCount());
		View pair = menu().getChildAt(2);
		assertEquals("摇一摇", ((TextView) pair.findViewById(R.id.text1)).getText().toString());
		assertEquals("光镐城市", ((TextView) pair.findViewById(R.id.text2)).getText().toString());
		// The mall URL is taken from the menu data and points at the stub server's app port.
		assertEquals("http://127.0.0.1:" + StubServer.appPort() + "/h5/mall", Parameter.get("uri_mall"));

		// the platform hides an item; a pull on the drawer reloads the rows
		server.data.file("shell").getJSONArray("menu").getJSONObject(15).put("status", 0);
		pullToRefresh();
		assertTrue(waitFor(() -> menu().getChildCount() == 21, 5000));

		// With the server stopped the reload fails, but the 21 rows already shown stay and can
		// still be found.
		server.stop();
		pullToRefresh();
		idleFor(500);
		assertEquals(21, menu().getChildCount());
		row("主播");
	}

	private void pullToRefresh() {
		View pfs = main.getWindow().getDecorView().findViewById(R.id.pfs_menus);
		// Sends a drag from y 20 down to 420 in steps of 20, then releases, which is far enough to
		// start the pull-to-refresh.
		long t = android.os.SystemClock.uptimeMillis();
		pfs.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 20, 0));
		for (int y = 40; y <= 420; y += 20) {
			pfs.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 50, y, 0));
		}
		pfs.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 50, 420, 0));
		// Advances the main looper a second so the refresh can start its reload.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void rowsOpenActivitiesByMenuEnum() throws Exception {
		launch();
		click("便民服务");
		// Rows bound to web, mall or radio targets start an activity and leave the home fragment
		// on show.
		Intent web = shadowOf(main).getNextStartedActivity();
		assertEquals(ActivityWebDetail.class.getName(), web.getComponent().getClassName());
		assertEquals("便民服务", web.getStringExtra("title"));
		assertTrue(web.getStringExtra("url").endsWith("/h5/service"));

		click("商城");
		assertTrue(shadowOf(main).getNextStartedActivity().getBooleanExtra("ismarket", false));
		click("精品购");
		Intent shop = shadowOf(main).getNextStartedActivity();
		assertEquals(ActivityMall.class.getName(), shop.getComponent().getClassName());
		assertFalse(shop.getBooleanExtra("ismarket", true));

		click("泉州交通广播");
		Intent radio = shadowOf(main).getNextStartedActivity();
		assertEquals(ActivityRadio.class.getName(), radio.getComponent().getClassName());
		assertEquals(10, ((ColumnBean) radio.getSerializableExtra("param_columnbean")).getId());
		assertTrue(shown() instanceof FragmentHome);
	}

	@Test
	public void rowsOpenCachedFragmentsAndDropTheOldestPastSix() throws Exception {
		launch();
		Fragment home = shown();
		// Six pages opened after home make seven cached pages, one more than the limit of six.
		String[] titles = {"点播", "直播", "活动", "主播", "VR看房", "个人中心"};
		Class<?>[] kinds = {FragmentVod.class, FragmentLive.class, FragmentAlive.class, FragmentAnchor.class,
				FragmentUnsupport.class, FragmentPersonal.class};
		for (int i = 0; i < titles.length; i++) {
			click(titles[i]);
			assertEquals(titles[i], kinds[i], shown().getClass());
			assertTrue(row(titles[i]).isSelected());
		}
		// the seventh cached page (home first) drops the oldest
		assertTrue(home.isDetached());
		// After home, the Vod page is the second fragment added, and clicking its row again shows
		// that same instance rather than a new one.
		Fragment vod = main.getSupportFragmentManager().getFragments().get(1);
		click("点播");
		assertSame(vod, shown());
	}

	@Test
	public void aColumnOpensAgainAfterAnAnchorOrAnUnknownColumn() throws Exception {
		launch();
		// Each column is opened before and after a page that is not a column (an anchor page or an
		// unsupported one), and must show again.
		click("点播");
		click("主播");
		click("点播");
		assertTrue(shown() instanceof FragmentVod);
		click("直播");
		click("VR看房");
		click("直播");
		assertTrue(shown() instanceof FragmentLive);
	}

	private String firstTab() throws Exception {
		ViewGroup tabs = shown().getView().findViewById(R.id.pager_tabs);
		// Tabs fill in after the column data arrives, so this waits before reading the first one.
		await(() -> tabs.getChildCount() > 0);
		return ((TextView) tabs.getChildAt(0)).getText().toString();
	}

	@Test
	public void drawerHomeShowsTheTopColumnsAndAColumnWithoutSubColumnsItself() throws Exception {
		launch();
		click("首页");
		// The drawer's home row uses column id 1, while the home opened at launch uses -9992.
		assertEquals(1, ((FragmentHome) shown()).columnBean.getId());
		assertEquals("热点新闻", firstTab());
		click("专题");
		assertEquals("专题", firstTab());   // the column itself is the one page, with its items
		await(() -> {
			android.widget.ListView list = shown().getView().findViewById(R.id.listview);
			// Header views are subtracted because getCount includes them; the column has two
			// items.
			return list != null && list.getCount() - list.getHeaderViewsCount() == 2;
		});
	}

	@Test
	public void scrollingTheVodGridToItsEndLoadsTheNextPage() throws Exception {
		org.json.JSONArray media = server.data.array("news", "media");
		// Adds 54 videos to column 91; with the column's fixture item this makes 55, a first page
		// of 50 and a second of 5.
		for (int i = 0; i < 54; i++) {
			media.put(new org.json.JSONObject().put("id", "v" + i).put("type", 2).put("columnId", 91)
					.put("title", "视频" + i).put("createTime", 1500000000L - i));
		}
		launch();
		click("点播");
		android.widget.GridView grid = shown().getView().findViewById(com.base.emoji.R.id.gridview);
		await(() -> grid.getAdapter().getCount() == 50);
		grid.setSelection(49);
		idleFor(300);
		assertEquals(50, grid.getAdapter().getCount());   // a layout pass at the end is no scroll
		drag(grid);
		await(() -> grid.getAdapter().getCount() == 55);
	}

	@Test
	public void bottomBarNewIntentAndShakeEventSwitchColumns() throws Exception {
		launch();
		tap(shown().getView().findViewById(R.id.navi_yaodb2));
		assertTrue(shown() instanceof FragmentYao);
		tap(shown().getView().findViewById(R.id.navi_city2));
		assertTrue(shown() instanceof FragmentCity);
		// The city tab shows the column with id 10000.
		assertEquals(10000, ((FragmentCity) shown()).getContentColumnBean().getId());

		// A new intent with MENU_ID switches the shown page to that menu item and selects its
		// drawer row.
		controller.newIntent(new Intent(main, ActivityMain.class).putExtra(ActivityMain.MENU_ID, -9992));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shown() instanceof FragmentHome);
		controller.newIntent(new Intent(main, ActivityMain.class).putExtra(ActivityMain.MENU_ID, 8));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shown() instanceof FragmentLive);
		assertTrue(row("直播").isSelected());

		// The radio shake event switches to the shake page.
		EventBus.getDefault().post(new EventAction(null, "E_MESSAGE_RADIO_JUMP_SHAKE"));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shown() instanceof FragmentYao);
	}

	@Test
	public void platformConfigIsAppliedSavedAndReadBackAtTheNextStart() throws Exception {
		launch();
		String base = "http://127.0.0.1:" + StubServer.appPort();
		// The platform config is applied to Parameter and written to the "parameter" preferences;
		// both steps are waited for.
		assertTrue(waitFor(() -> (base + "/h5/about").equals(Parameter.getUriAbout()), 5000));
		assertTrue(waitFor(() -> RuntimeEnvironment.getApplication().getSharedPreferences("parameter",
				Context.MODE_PRIVATE).contains("uri_radio_share"), 5000));
		assertEquals("10000", Parameter.getUriLiveId());
		assertEquals(base + "/h5/myfeedback", Parameter.get("my_feedback"));
		assertEquals("", Parameter.get("agreement"));

		// Clearing the in-memory value and calling init again reads the saved config back, as a
		// later start would.
		Parameter.set("uri_about", "");
		Parameter.init(RuntimeEnvironment.getApplication());
		assertEquals(base + "/h5/about", Parameter.getUriAbout());
		assertEquals(base + "/h5/cart", Parameter.getUriShoppingCar());
	}

	@Test
	public void upgradeCheckNotifiesANewerVersion() throws Exception {
		launch();
		Intent bound = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService();
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(waitFor(() -> shadowOf(nm).size() == 1, 5000));
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("发现新版本 1.2", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		// The app reports its version, 1.0, to the server under terminal "0", and the server
		// answers with 1.2, which gives the notice.
		assertEquals("1.0", server.data.file("shell").getJSONObject("terminals").getJSONObject("0").get("soft_ver"));
	}

	@Test
	public void upgradeCheckStaysQuietOnTheNewestVersion() throws Exception {
		// With the stored version already at 1.2 there is nothing newer to report.
		Parameter.set("soft_ver", "1.2");
		launch();
		// The terminal entry shows that the check has reached the server, so the absent
		// notification is not just early.
		assertTrue(waitFor(() -> server.data.file("shell").optJSONObject("terminals").has("0"), 5000));
		idleFor(300);
		assertEquals(0, shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).size());
	}

	@Test
	public void backGoesToTheFragmentThenClosesTheDrawerThenAsksThenExits() throws Exception {
		launch();
		shown().getView().findViewById(R.id.drawer_change_btn).performClick();
		// the shown fragment has the key first: one that takes it leaves the drawer open
		FragmentBase page = ReflectionHelpers.getField(main, "mFragmentLast");
		// Stands in a page whose onKeyDown takes the key, so the activity leaves the drawer open.
		ReflectionHelpers.setField(main, "mFragmentLast", new FragmentBase() {
			@Override
			public boolean onKeyDown(int keyCode) {
				return true;
			}
		});
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, null));
		assertTrue(main.mSlidingMenu.isMenuShowing());
		ReflectionHelpers.setField(main, "mFragmentLast", page);
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(main.mSlidingMenu.isMenuShowing());

		// The first back with no drawer open only shows the prompt; a second one within two
		// seconds finishes, and the bound service connection is released.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertTrue(main.isFinishing());
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
	}

	@Test
	public void aRestoredMainStartsTheAppAgainAndTheOldOneUnbinds() throws Exception {
		launch();
		click("个人中心");
		assertTrue(shown() instanceof FragmentPersonal);
		// the system takes the screen down and makes it again from its saved state
		controller.recreate();
		main = controller.get();
		assertEquals(Host.launcherIntent().getComponent(), next(main).getComponent());
		assertTrue(main.isFinishing());
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
	}

	@Test
	public void backPressesMoreThanTwoSecondsApartOnlyAsk() throws Exception {
		launch();
		main.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		// 2.1 seconds is past the two-second window, so the second press asks again instead of
		// exiting, and two toasts are shown.
		Thread.sleep(2100);
		main.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertFalse(main.isFinishing());
		assertEquals(2, ShadowToast.shownToastCount());
	}

	@Test
	public void storedUserIsSignedInAgainInTheBackground() throws Exception {
		// A stored user with a number and password but no cookie; launch signs in again and fills
		// the cookie and nickname from the server.
		UserInfo stored = new UserInfo();
		stored.result = true;
		stored.mpno = "13800000001";
		stored.password = "123456";
		UserManager.getManager().updateUserInfo(stored);
		launch();
		assertTrue(waitFor(() -> UserManager.getManager().getUserInfo().cookie != null, 5000));
		assertEquals("张三", UserManager.getManager().getUserInfo().nickname);
	}
}
