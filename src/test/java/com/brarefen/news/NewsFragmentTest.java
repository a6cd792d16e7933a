/*
 * Drives the column news pager in a Robolectric FragmentActivity against the stub server and
 * checks what page 0's list shows, how it pages and refreshes, and what its clicks open. Each test
 * first seeds or stops the server, then calls showPager, which puts a fresh ViewPager with a
 * NewsFragmentPagerAdapter into the activity and returns the first list view that appears. The
 * tests then wait on rows, a count that leaves out header views, because articles arrive after the
 * pages attach. addArticles must run before showPager so the first load sees the new articles, and
 * pull imitates the drag that starts a refresh.
 */
package com.brarefen.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import java.util.ArrayList;

import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import com.brarefen.news.adapter.NewsFragmentPagerAdapter;
import com.telnozo.cms.column.ColumnBean;
import com.telnozo.cms.media.MediaBean;
import com.telnozo.cms.media.MediaManager;
import com.telnozo.quanzhou.R;
import com.telnozo.tmain.ActivityDetail;
import com.telnozo.tmain.ActivityImageShow;
import com.telnozo.testing.ServerTest;

/** The column news pager: NewsFragmentPagerAdapter pages of NewsFragment against the server. */
public class NewsFragmentTest extends ServerTest {
	/**
	 * Rebuilt for every test in setUp. It hosts the pager and is the activity whose started
	 * intents the click assertions read.
	 */
	private FragmentActivity activity;
	/**
	 * Set by each showPager call. aNewColumnListRebuildsThePages reads its adapter back from here.
	 */
	private ViewPager pager;

	@Before
	public void setUp() throws Exception {
		// setup() takes the activity through create, start and resume, so its support fragment
		// manager can attach the pager's pages straight away.
		activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
	}

	/**
	 * Every column built here has type 1. Only the id and the title differ between columns.
	 */
	private static ColumnBean column(int id, String title) {
		ColumnBean c = new ColumnBean();
		c.setId(id);
		c.setTitle(title);
		c.setType(1);
		return c;
	}

	/** A pager over the columns, as FragmentAlive hosts it; returns page 0's list. */
	private ListView showPager(ColumnBean... columns) throws Exception {
		ArrayList<ColumnBean> list = new ArrayList<ColumnBean>();
		for (ColumnBean c : columns) {
			list.add(c);
		}
		pager = new ViewPager(activity);
		pager.setId(R.id.viewpager);
		// setContentView replaces any earlier pager, so a second showPager in the same test shows
		// only the new pages.
		activity.setContentView(pager);
		pager.setAdapter(new NewsFragmentPagerAdapter(activity.getSupportFragmentManager(), pager, list));
		// Pages attach after the adapter is set, so the list view is not there yet. The test waits
		// until one is in the pager's hierarchy.
		waitFor(() -> pager.findViewById(R.id.listview) != null);
		return (ListView) pager.findViewById(R.id.listview);
	}

	/** Adds n articles to a column on the server, newest first by index. */
	private void addArticles(int columnId, int n) throws Exception {
		// Entries put into this array are served by later requests, so they must be added before
		// the pager loads.
		JSONArray media = server.data.array("news", "media");
		for (int i = 0; i < n; i++) {
			// createTime falls by one per index, so index 0 is the newest. For example,
			// addArticles(42, 55) adds x42_0 at 1500000000 down to x42_54 at 1499999946.
			media.put(new JSONObject().put("id", "x" + columnId + "_" + i).put("type", 1)
					.put("columnId", columnId).put("title", "稿件" + i).put("desc", "内容" + i)
					.put("createTime", 1500000000L - i));
		}
	}

	private static int rows(ListView list) {
		// A null adapter counts as 0, so a wait can start before the fragment sets its adapter. An
		// adapter count of 4 with one header gives 3 rows.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount();
	}

	/**
	 * Sends a down, a move and an up at the same x, dragging 690 pixels downward over 100 ms. y
	 * sets where the drag starts.
	 */
	private static void pull(ListView list, int y) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, y + 690, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, y + 690, 0));
	}

	@Test
	public void columnPageShowsNewsSlidesAndOpensByType() throws Exception {
		ListView list = showPager(column(5, "本地资讯"), column(4, "热点新闻"));
		// Three rows is the whole first load for column 5, so the assertions below only run once
		// it has arrived.
		waitFor(() -> rows(list) == 3);
		// column 5 and its sub-columns, newest first
		assertEquals("刺桐港的千年往事", ((MediaBean) list.getAdapter().getItem(1)).getTitle());
		// Position 2 counts the header, so this is the second article row.
		View row = list.getAdapter().getView(2, null, list);
		assertEquals("洛阳桥夕照组图", ((TextView) row.findViewById(R.id.title)).getText().toString());
		assertEquals("1.1万跟帖", ((TextView) row.findViewById(R.id.browse)).getText().toString());
		// the only item with a big image is the one slide, its title the caption
		View slide = list.findViewById(R.id.imageslide);
		assertEquals(View.VISIBLE, slide.getVisibility());
		assertEquals("泉州古城申遗成功五周年", ((TextView) slide.findViewById(R.id.text)).getText().toString());
		assertEquals(1, ((ViewPager) slide.findViewById(R.id.viewpager)).getAdapter().getCount());
		// The slide's own click handler opens ActivityDetail and puts the media under the extra
		// key "mediaBean".
		slide.findViewById(R.id.main).performClick();
		assertEquals("m2001", ((MediaBean) started(activity, ActivityDetail.class)
				.getSerializableExtra("mediaBean")).getId());

		// This item's type opens ActivityImageShow, which reads the media from a lowercase
		// "mediabean" extra instead.
		list.performItemClick(row, 2, 2);
		assertEquals("m2003", ((MediaBean) started(activity, ActivityImageShow.class)
				.getSerializableExtra("mediabean")).getId());
		// A null view is enough, because the list resolves the item from the position.
		list.performItemClick(null, 1, 1);
		assertEquals("m2006", ((MediaBean) started(activity, ActivityDetail.class)
				.getSerializableExtra("mediaBean")).getId());
		// After the load, MediaManager returns the same three items for column 5.
		assertEquals(3, MediaManager.getMediasFlash(5, -1, -1).getList().size());
	}

	@Test
	public void scrollLoadsNextPageAndPullRefreshStartsOver() throws Exception {
		// 55 articles is more than the first page of 50 rows, so a second page must be fetched.
		addArticles(42, 55);
		ListView list = showPager(column(42, "国际"));
		waitFor(() -> rows(list) == 50);
		// The nodata text is not inside the list: it sits in the list's grandparent, the page
		// layout.
		TextView nodata = (TextView) ((View) list.getParent().getParent()).findViewById(R.id.nodata);
		assertEquals(View.GONE, nodata.getVisibility());

		// Selecting the last position scrolls to the bottom, which makes the fragment request the
		// next page.
		list.setSelection(list.getAdapter().getCount() - 1);
		// The second page adds 6 rows: the 5 remaining added articles and one older article column
		// 42 already had. That gives 50 + 6 = 56, with that older article last.
		waitFor(() -> rows(list) == 56);
		assertEquals("闽粤两地金融合作签约", ((MediaBean) list.getAdapter().getItem(56)).getTitle());

		// a short page ended paging; a pull starts again from page 0, which replaces the list
		list.setSelection(0);
		// Runs the UI work queued by setSelection, so the list is really at the top before the
		// drag begins.
		ShadowLooper.idleMainLooper();
		pull(list, 10);
		// Back to 50 rows, which shows the refreshed page 0 replaced the list instead of being
		// appended to it.
		waitFor(() -> rows(list) == 50);
		assertEquals("稿件0", ((MediaBean) list.getAdapter().getItem(1)).getTitle());
	}

	@Test
	public void aRefreshShowsTheFirstSlideUnderItsCaption() throws Exception {
		// Four slide articles for column 5. With newest first, s0 is the first slide and s3 the
		// fourth.
		JSONArray media = server.data.array("news", "media");
		for (int i = 0; i < 4; i++) {
			media.put(new JSONObject().put("id", "s" + i).put("type", 1).put("columnId", 5).put("slide", true)
					.put("title", "幻灯" + i).put("imgBigUrl", "http://127.0.0.1:1/s.jpg").put("createTime", 1600000000L - i));
		}
		ListView list = showPager(column(5, "本地资讯"));
		View slide = list.findViewById(R.id.imageslide);
		ViewPager slides = (ViewPager) slide.findViewById(R.id.viewpager);
		TextView caption = (TextView) slide.findViewById(R.id.text);
		// Five slides: the four added here plus the one big-image item column 5 already had, which
		// comes after them.
		await(() -> slides.getAdapter().getCount() == 5);
		slides.setCurrentItem(3);
		// The caption follows the current slide only once the page change has run on the main
		// looper.
		ShadowLooper.idleMainLooper();
		assertEquals("幻灯3", caption.getText().toString());
		pull(list, slide.getBottom() + 10);   // from under the slides
		// The refresh puts the pager back on slide 0 and resets the caption to that slide's title.
		await(() -> "幻灯0".equals(caption.getText().toString()));
		assertEquals(0, slides.getCurrentItem());
	}

	/**
	 * Builds the plain list that setColumnList takes.
	 */
	private static ArrayList<ColumnBean> columns(ColumnBean... columns) {
		ArrayList<ColumnBean> list = new ArrayList<ColumnBean>();
		for (ColumnBean c : columns) {
			list.add(c);
		}
		return list;
	}

	@Test
	public void aNewColumnListRebuildsThePages() throws Exception {
		showPager(column(5, "本地资讯"), column(4, "热点新闻"));
		NewsFragmentPagerAdapter adapter = (NewsFragmentPagerAdapter) pager.getAdapter();
		// the columns swapped: each page now holds the column at its place
		adapter.setColumnList(columns(column(4, "热点新闻"), column(5, "本地资讯")));
		assertEquals(4, ((Fragment) adapter.instantiateItem(pager, 0)).getArguments().getInt("columnId"));
		// This page belongs to column 5, which sits at position 1 before the list is shortened.
		Object dropped = adapter.instantiateItem(pager, 1);
		// a page dropped by a shorter list is not handed out again when its column comes back
		adapter.setColumnList(columns(column(4, "热点新闻")));
		adapter.setColumnList(columns(column(5, "本地资讯"), column(4, "热点新闻")));
		// After the drop and the return, position 0 is column 5 again, but the page is a new
		// fragment.
		Fragment page = (Fragment) adapter.instantiateItem(pager, 0);
		assertEquals(5, page.getArguments().getInt("columnId"));
		assertNotSame(dropped, page);
	}

	@Test
	public void cachedPageShowsBeforeTheNetworkAndFailureIsShown() throws Exception {
		ListView first = showPager(column(4, "热点新闻"));
		waitFor(() -> rows(first) == 2);
		// With the server gone, the second pager can only show what the first load left behind.
		server.stop();

		ListView list = showPager(column(4, "热点新闻"), column(5, "本地资讯"));
		// This is asserted without waiting, so the two cached rows are already there before any
		// network reply.
		assertEquals(2, rows(list));
		TextView nodata = (TextView) ((View) list.getParent().getParent()).findViewById(R.id.nodata);
		waitFor(() -> nodata.getVisibility() == View.VISIBLE);
		assertEquals(activity.getString(R.string.brarefen_data_fail), nodata.getText().toString());
		// The failed refresh leaves the cached rows in place.
		assertEquals(2, rows(list));
	}
}
