/*
 * Checks the screen that lists an article's comments, run against the test server and signed in as
 * 13800000001 from setUp. The tests cover paging in steps of fifty until a short page, a failed
 * page that stays failed until the user scrolls, posting a comment, a like that is shown at once
 * and then withdrawn when the server refuses it, and a missing article id.
 */
package com.telnozo.tmain;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telnozo.quanzhou.R;
import com.telnozo.testing.ServerTest;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

public class ActivityCommentArticleTest extends ServerTest {
	@Before
	public void setUp() throws Exception {
		user("13800000001", "张三");
	}

	/**
	 * Starts the screen with the article id in the "mediaId" extra, which is the only input the
	 * screen is given here.
	 */
	private ActivityCommentArticle open(String mediaId) {
		return start(ActivityCommentArticle.class, intent(ActivityCommentArticle.class).putExtra("mediaId", mediaId));
	}

	/**
	 * Once footers are added, a ListView's adapter counts them too, so they are subtracted to get
	 * the number of comments; with the loading footer present, 50 comments give an adapter count
	 * of 51.
	 */
	private static int count(ListView list) {
		return list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	@Test
	public void pagesOfFiftyUntilAShortPage() throws Exception {
		JSONArray all = server.data.array("reading", "comments");
		// Adds 55 comments with times 1 to 55, which is one full page of 50 and a short second
		// page of 5.
		for (int i = 1; i <= 55; i++) {
			all.put(new JSONObject().put("id", "p" + i).put("mediaId", "m2009").put("mobile", "13800000002")
					.put("userName", "李四").put("content", "第" + i + "条").put("time", i).put("assistedBy", new JSONArray()));
		}
		ActivityCommentArticle a = open("m2009");
		assertEquals(a.getString(R.string.brarefen_comment), ((TextView) a.findViewById(R.id.title)).getText().toString());
		ListView list = a.findViewById(R.id.listview);
		waitFor(() -> count(list) >= 50);
		// Putting the last row in view without a drag should not be taken as the user reaching the
		// end.
		list.setSelection(list.getAdapter().getCount() - 1);
		idleFor(300);
		assertEquals(50, count(list));   // a layout pass at the end is no scroll of the user's
		drag(list);                      // scrolled to the end: the next page
		waitFor(() -> count(list) == 55);
		// Comments come newest first, so the row at index 54 of 55 holds the one with time 1.
		assertEquals("第1条", ((TextView) list.getAdapter().getView(54, null, list).findViewById(R.id.content)).getText().toString());
		list.setSelection(0);
		list.setSelection(list.getAdapter().getCount() - 1); // no more pages after a short one
		// The progress line stays hidden because no further page is asked for after the short one.
		assertEquals(View.GONE, a.findViewById(R.id.progress_line).getVisibility());
	}

	@Test
	public void aFailedPageKeepsItsMessageAndIsNotAskedAgainOnItsOwn() throws Exception {
		// Makes the comment list request fail and returns a counter of how many times it was asked
		// for.
		AtomicInteger asked = refuse("/api/comment_list");
		ActivityCommentArticle a = open("m2001");
		TextView nodata = a.findViewById(R.id.nodata);
		await(() -> nodata.getVisibility() == View.VISIBLE);
		// Waits long enough that an automatic retry, if there were one, would have raised the
		// counter.
		idleFor(1000);
		assertEquals(a.getString(R.string.brarefen_comment_get_fail), nodata.getText().toString());
		assertEquals(View.VISIBLE, nodata.getVisibility());
		assertEquals(1, asked.get());   // asked again only on the user's scroll
	}

	@Test
	public void postsACommentAndRefusesAnEmptyOne() throws Exception {
		ActivityCommentArticle a = open("m2003");
		ListView list = a.findViewById(R.id.listview);
		waitFor(() -> count(list) == 1);
		int before = server.data.array("reading", "comments").length();
		EditText box = a.findViewById(R.id.edit_comment);
		// Whitespace-only text counts as empty, so nothing reaches the server and the stored count
		// stays the same.
		box.setText("   ");
		a.findViewById(R.id.send).performClick();
		idleFor(300);
		assertEquals(before, server.data.array("reading", "comments").length());

		box.setText("古桥配晚霞");
		a.findViewById(R.id.send).performClick();
		waitFor(() -> box.getText().length() == 0);
		assertEquals(a.getString(R.string.brarefen_comment_success), toast());
		// The new comment is appended to the server's list, so it sits at the old length.
		JSONObject added = server.data.array("reading", "comments").getJSONObject(before);
		assertEquals("古桥配晚霞", added.getString("content"));
		assertEquals("张三", added.getString("userName"));
	}

	@Test
	public void aRefusedLikeIsTakenBack() throws Exception {
		ActivityCommentArticle a = open("m2001");
		ListView list = a.findViewById(R.id.listview);
		waitFor(() -> count(list) == 3);
		View own = list.getAdapter().getView(1, null, list); // c2, written by 13800000001 itself
		assertEquals("开元寺的东西塔真壮观。", ((TextView) own.findViewById(R.id.content)).getText().toString());
		own.findViewById(R.id.zan_line).performClick();
		assertEquals("1", zanCount(list, 1)); // counted at once
		waitFor(() -> a.getString(R.string.brarefen_zan_fail).equals(toast()));
		assertEquals(a.getString(R.string.brarefen_zan_fail), toast());
		assertEquals("0", zanCount(list, 1)); // and taken back when the server refuses
		// The server's stored record of who liked the comment stays empty as well.
		assertEquals(0, server.data.array("reading", "comments").getJSONObject(1).getJSONArray("assistedBy").length());
	}

	/**
	 * Builds a fresh row with a null convertView, so the text comes from the adapter's current
	 * data and not from a view that was drawn earlier.
	 */
	private static String zanCount(ListView list, int position) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.zan_count)).getText().toString();
	}

	@Test
	public void noMediaIdClosesTheScreen() {
		// The intent has no "mediaId" extra, and the screen finishes itself instead of showing an
		// empty list.
		ActivityCommentArticle a = start(ActivityCommentArticle.class, intent(ActivityCommentArticle.class));
		assertTrue(a.isFinishing());
	}
}
