/*
 * Checks the favourites screen against the server. After sign-in the list fills with the account's
 * collects, a tap opens the item's image viewer, and the swipe menu's delete button removes a
 * collect both from the list and from the server's data. A delete the server refuses must leave
 * the row in place and show a toast. With no account, the screen shows its no-data view instead of
 * the list. setUp clears any stored account, so each test starts signed out.
 */
package com.telnozo.tmain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.telnozo.cms.media.MediaBean;
import com.telnozo.cms.media.MediaUtil;
import com.telnozo.quanzhou.R;
import com.telnozo.sdk.fuyao.UserManager;
import com.telnozo.testing.ServerTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** My favourites (PersonalView "like"): the server's collects of the account. */
public class ActivityNetCollectsTest extends ServerTest {
	@Before
	public void setUp() throws Exception {
		UserManager.getManager().deleteUserInfo();
	}

	private ActivityNetCollects open() throws Exception {
		ActivityNetCollects a = Robolectric.buildActivity(ActivityNetCollects.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.listview);
		// Loading is asynchronous, so open returns only once the adapter is set and at least one
		// row view exists, because swipeDelete and the item click need those views.
		waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
		return a;
	}

	/** Taps the swipe menu's delete button of the row at position. */
	private static void swipeDelete(ListView list, int position) {
		// getChildAt counts the visible child views, so position matches the adapter position only
		// while the first row is also the first visible one.
		View button = findText((ViewGroup) list.getChildAt(position), list.getContext().getString(R.string.delete_del));
		assertNotNull(button);
		button.performClick();
	}

	/**
	 * Depth-first search for the first TextView whose text equals the given string, returning null
	 * when none matches. A nested group that holds a match is searched twice: once to test it and
	 * once to return the result.
	 */
	private static View findText(ViewGroup group, String text) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View v = group.getChildAt(i);
			if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
			if (v instanceof ViewGroup && findText((ViewGroup) v, text) != null) return findText((ViewGroup) v, text);
		}
		return null;
	}

	@Test
	public void listsOpensAndSwipeDeletesTheServersFavourites() throws Exception {
		signIn();
		ActivityNetCollects a = open();
		ListView list = (ListView) a.findViewById(R.id.listview);
		assertEquals(3, list.getAdapter().getCount());
		MediaBean first = (MediaBean) list.getAdapter().getItem(0);
		// Row 0 is the collect with id c1003. The swipe delete below removes this row, after which
		// the server's data holds two collects for the account.
		assertEquals("c1003", first.getCollectId());

		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals(ActivityImageShow.class.getName(), next(a).getComponent().getClassName());

		swipeDelete(list, 0);
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(2, MediaUtil.getCollects("13800000001").size());
	}

	@Test
	public void failedDeleteKeepsTheRowAndToasts() throws Exception {
		signIn();
		ActivityNetCollects a = open();
		ListView list = (ListView) a.findViewById(R.id.listview);
		// the login has ended on the server meanwhile
		UserManager.getManager().getUserInfo().cookie = "sid-gone";
		swipeDelete(list, 0);
		// The delete's answer arrives asynchronously, hence the wait for a toast. The count still
		// being 3 afterwards shows the row was not dropped locally ahead of the server's refusal.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(a.getString(R.string.delete_del_fail), ShadowToast.getTextOfLatestToast());
		assertEquals(3, list.getAdapter().getCount());
	}

	@Test
	public void withoutAnAccountShowsNoData() {
		// No signIn here, and setUp removed the stored account, so the screen must show its empty
		// state without waiting for any load.
		ActivityNetCollects a = Robolectric.buildActivity(ActivityNetCollects.class).setup().get();
		assertEquals(View.VISIBLE, a.findViewById(R.id.nodata).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.listview).getVisibility());
	}
}
