/*
 * Checks the screen that lists the signed-in user's own comments. With an account, it shows that
 * user's comments without the like control. Without an account, the request fails, the failure
 * message stays on screen and the page is not asked for again.
 */
package com.telnozo.tmain;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telnozo.quanzhou.R;
import com.telnozo.testing.ServerTest;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class ActivityCommentMyTest extends ServerTest {
	private ActivityCommentMy open() {
		return start(ActivityCommentMy.class, intent(ActivityCommentMy.class));
	}

	@Test
	public void listsTheUsersOwnComments() throws Exception {
		user("13800000002", "李四");
		ActivityCommentMy a = open();
		assertEquals(a.getString(R.string.brarefen_comment_mine), ((TextView) a.findViewById(R.id.title)).getText().toString());
		ListView list = a.findViewById(R.id.listview);
		// The footer views are subtracted because the adapter counts them alongside the three
		// comments.
		waitFor(() -> list.getAdapter().getCount() - list.getFooterViewsCount() == 3);
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("洛阳桥的夕阳太美了", ((TextView) row.findViewById(R.id.content)).getText().toString());
		assertEquals("李四", ((TextView) row.findViewById(R.id.username)).getText().toString());
		// The like control is hidden on every row, since all the rows are the user's own.
		assertEquals(View.GONE, row.findViewById(R.id.zan_line).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.nodata).getVisibility());
	}

	@Test
	public void withoutAnAccountTheListFails() throws Exception {
		// Sets a user with an empty mobile number and name, so there is no account to ask with.
		user("", "");
		// Counts the requests to the user's comment list, which the test expects to fail.
		AtomicInteger asked = refuse("/api/comment_my");
		ActivityCommentMy a = open();
		TextView nodata = a.findViewById(R.id.nodata);
		await(() -> nodata.getVisibility() == View.VISIBLE);
		idleFor(1000);   // the message stays, and the page is not asked for again on its own
		assertEquals(a.getString(R.string.brarefen_comment_get_fail), nodata.getText().toString());
		assertEquals(View.VISIBLE, nodata.getVisibility());
		assertEquals(1, asked.get());
	}
}
