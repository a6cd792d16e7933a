/*
 * Checks the live column that FragmentLive hosts, run with Robolectric against ServerTest's
 * server. It covers the retry on resume, the featured header rows, the sections, pull-to-refresh,
 * the login gate before playing, the "more" screen, the player's stream URL, and a notice that has
 * no stream. Every test calls openLiveColumn first, because it sets controller, activity and list,
 * which the helpers need. pull fires the refresh listener directly, header finds the app's own
 * header among the list's headers, and sections unwraps the section adapter.
 */
package com.telnozo.weilive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telnozo.cms.media.MediaSectionType;
import com.telnozo.cms.media.WeLive;
import com.telnozo.cms.media.WeLiveBean;
import com.telnozo.quanzhou.R;
import com.telnozo.sdk.fuyao.UserManager;
import com.telnozo.sdk.fuyao.login.LoginActivity;
import com.telnozo.tmain.ActivityWeLiveMore;
import com.telnozo.tmain.fragment.FragmentLive;
import com.telnozo.weilive.player.ActivityWeiLivePlayer;
import com.telnozo.testing.ServerTest;

import stubserver.StubServer;

public class WeLiveViewTest extends ServerTest {
	/**
	 * Kept so that a test can drive pause and resume on the same activity.
	 */
	private ActivityController<FragmentActivity> controller;
	private FragmentActivity activity;
	private ListView list;

	/** FragmentLive (the app's host of WeLiveView) in an activity; the lives load on resume. */
	private void openLiveColumn() {
		controller = Robolectric.buildActivity(FragmentActivity.class).setup();
		activity = controller.get();
		activity.getSupportFragmentManager().beginTransaction()
				.add(android.R.id.content, new FragmentLive(() -> { }, id -> { }, null)).commit();
		// Runs the pending fragment commit, so the fragment's views exist before findViewById.
		ShadowLooper.idleMainLooper();
		list = ((PullToRefreshListView) activity.findViewById(R.id.lv_lives)).getRefreshableView();
	}

	/** What a pull gesture ends in: the list's refresh listener. */
	@SuppressWarnings("unchecked")
	private void pull() throws Exception {
		PullToRefreshListView ptr = (PullToRefreshListView) activity.findViewById(R.id.lv_lives);
		// The listener field is private in PullToRefreshBase, so it is read by reflection. If the
		// library renames the field, this helper fails with NoSuchFieldException.
		Field listener = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
		listener.setAccessible(true);
		((PullToRefreshBase.OnRefreshListener<ListView>) listener.get(ptr)).onRefresh(ptr);
	}

	/** Our header (pull-to-refresh adds its own before it). */
	private View header() {
		// Scans only header positions. Each header is inflated afresh through the wrapping adapter
		// and recognised by the first featured row it contains.
		for (int i = 0; i < list.getHeaderViewsCount(); i++) {
			View v = list.getAdapter().getView(i, null, list);
			if (v.findViewById(R.id.ll_container1) != null) {
				return v;
			}
		}
		// Returns null when no header holds ll_container1, for instance before the lives have
		// loaded. Callers then fail with a NullPointerException.
		return null;
	}

	private WeLiveListAdapter sections() {
		// Adding headers makes the ListView wrap the app's adapter in a HeaderViewListAdapter.
		// Unwrapping it gives counts and positions that exclude the headers.
		return (WeLiveListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	@Test
	public void failedLoadIsRetriedOnResumeThenHeaderAndSectionsShow() throws Exception {
		// Stopping the server first makes the initial load fail, so the column starts with no
		// sections.
		server.stop();
		openLiveColumn();
		idleFor(1000);
		assertEquals(0, sections().getCount());

		server.start(StubServer.appPort());
		// Pausing and resuming must trigger the retry, now that the server answers again on the
		// same port.
		controller.pause().resume();
		assertTrue(waitFor(() -> sections().getCount() > 0));
		// featured: the three recommended lives, newest first, two in the first row, one in the second
		LinearLayout row1 = (LinearLayout) header().findViewById(R.id.ll_container1);
		LinearLayout row2 = (LinearLayout) header().findViewById(R.id.ll_container2);
		assertEquals(2, row1.getChildCount());
		assertEquals(1, row2.getChildCount());
		assertEquals("南音演出预告", ((TextView) row1.getChildAt(0).findViewById(R.id.tv_text)).getText().toString());
		// the other sections, without the hidden live
		assertEquals(2, sections().getCount());
		View row = sections().getView(1, null, list);
		assertEquals("城市生活", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
		assertEquals(1, ((LinearLayout) row.findViewById(R.id.ll_hsv_list)).getChildCount());

		// a live saved meanwhile shows after a pull-to-refresh
		MediaSectionType type = new MediaSectionType();
		type.name = "城市生活";
		type.subject = "夜市";
		// The session that signIn returns is used to save a live into 城市生活. The result must be
		// non-null, so the live exists on the server before the pull.
		assertNotNull(WeliveUtils.saveLive(signIn("13800000002", "654321"), 2, type, "", null));
		pull();
		// Polled because the refresh completes asynchronously. The expected 2 is the earlier live
		// plus the one just saved.
		assertTrue(waitFor(() -> ((LinearLayout) sections().getView(1, null, list).findViewById(R.id.ll_hsv_list))
				.getChildCount() == 2));
	}

	@Test
	public void tappingALiveNeedsLoginThenOpensThePlayer() throws Exception {
		// Starts signed out, so the first tap must lead to login instead of the player.
		UserManager.getManager().deleteUserInfo();
		openLiveColumn();
		assertTrue(waitFor(() -> sections().getCount() > 0));
		// Cell 1 of the first featured row. The test expects its live to have id wl1.
		View cell = ((LinearLayout) header().findViewById(R.id.ll_container1)).getChildAt(1);

		cell.performClick();
		Intent login = shadowOf(activity).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertTrue(login.getBooleanExtra("isAuth", false));

		signIn("13800000001", "123456");
		// The same cell, tapped after signing in, must now start the player with the live
		// serialized under weilivebean.
		cell.performClick();
		Intent play = shadowOf(activity).getNextStartedActivity();
		assertEquals(ActivityWeiLivePlayer.class.getName(), play.getComponent().getClassName());
		assertEquals("wl1", ((WeLiveBean) play.getSerializableExtra("weilivebean"))._id);
	}

	@Test
	public void moreShowsTheSectionAndPlaysALive() throws Exception {
		signIn("13800000001", "123456");
		openLiveColumn();
		assertTrue(waitFor(() -> sections().getCount() > 0));
		// The "more" button of section 0 is expected to open ActivityWeLiveMore, carrying the
		// whole section as weliveEntry.
		sections().getView(0, null, list).findViewById(R.id.middle_more).performClick();
		Intent more = shadowOf(activity).getNextStartedActivity();
		assertEquals(ActivityWeLiveMore.class.getName(), more.getComponent().getClassName());
		assertEquals("新闻现场", ((WeLive) more.getSerializableExtra("weliveEntry")).title);

		// The captured intent starts the activity, just as the system would on startActivity.
		ActivityWeLiveMore moreActivity = Robolectric.buildActivity(ActivityWeLiveMore.class, more).setup().get();
		assertEquals("新闻现场", ((TextView) moreActivity.findViewById(R.id.title)).getText().toString());
		GridView grid = (GridView) moreActivity.findViewById(R.id.gv_lives);
		assertEquals(1, grid.getAdapter().getCount());
		// performItemClick needs a view, so one is built from the grid's adapter for position 0,
		// with id 0.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		Intent play = shadowOf(moreActivity).getNextStartedActivity();

		ActivityWeiLivePlayer player = Robolectric.buildActivity(ActivityWeiLivePlayer.class, play).setup().get();
		WeLiveBean bean = (WeLiveBean) play.getSerializableExtra("weilivebean");
		assertEquals("晋江路况", ((TextView) player.findViewById(R.id.title)).getText().toString());
		VideoView video = (VideoView) player.findViewById(R.id.vv_player);
		// The URL is compared literally and also with bean.getPlayUrl(), so the player must use
		// exactly that URL. The port comes from the stub server.
		assertEquals("http://127.0.0.1:" + StubServer.appPort() + "/wl4.m3u8?protocal=hls&user=exampleuser"
				+ "&tid=tid001&sid=wl4&type=android&token=YOUR_TOKEN", shadowOf(video).getVideoURIString());
		assertEquals(bean.getPlayUrl(), shadowOf(video).getVideoURIString());
	}

	@Test
	public void aReservationHasNoStreamYet() {
		// This bean has only a title and no stream fields. The player is expected to hide the
		// video and show a notice.
		WeLiveBean notice = new WeLiveBean();
		notice.title = "南音演出预告";
		ActivityWeiLivePlayer player = Robolectric.buildActivity(ActivityWeiLivePlayer.class,
				new Intent().putExtra("weilivebean", notice)).setup().get();
		assertEquals(View.GONE, player.findViewById(R.id.vv_player).getVisibility());
		assertEquals(player.getString(R.string.weilive_play_none),
				((TextView) player.findViewById(R.id.tv_play_notice)).getText().toString());
	}
}
