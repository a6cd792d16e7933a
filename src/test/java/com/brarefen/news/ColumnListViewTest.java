/*
 * Each test hosts a ColumnListView for column 9 in a bare activity and reads the stub server's
 * replies through the grid's adapter. cell binds a position into a throwaway parent, and tab picks
 * a tab by its index. The tests cover tab switching and opening items, a stale reply that arrives
 * after a later tab was chosen, and openMedia's routing by type.
 */
package com.brarefen.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import com.base.widget.HorizontalListView;
import com.telnozo.cms.column.ColumnBean;
import com.telnozo.cms.media.MediaBean;
import com.telnozo.quanzhou.R;
import com.telnozo.tmain.ActivityPlayer;
import com.telnozo.tmain.StaticMethod;
import com.telnozo.view.column.ColumnListView;
import com.telnozo.testing.ServerTest;

/** The column grid (FragmentVod's view): sub-column tabs and each tab's media. */
public class ColumnListViewTest extends ServerTest {
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		// A plain Activity is enough: the view is built from it and set as its content.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private ColumnListView show(int id, String title) {
		ColumnBean c = new ColumnBean();
		c.setId(id);
		c.setTitle(title);
		ColumnListView view = new ColumnListView(activity, null, c);
		activity.setContentView(view.getMainView());
		return view;
	}

	private static String cell(GridView grid, int position, int id) {
		// a fresh parent: the grid itself skips rebinding row 0 for 2 s after its first bind
		View v = grid.getAdapter().getView(position, null, new FrameLayout(grid.getContext()));
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static View tab(HorizontalListView tabs, int position) {
		// The HorizontalListView's first child holds the tab views, so position counts tabs from
		// the left.
		return ((ViewGroup) tabs.getChildAt(0)).getChildAt(position);
	}

	@Test
	public void tabsLoadEachSubColumnsGridAndOpenItems() throws Exception {
		ColumnListView view = show(9, "点播");
		HorizontalListView tabs = (HorizontalListView) view.getMainView().findViewById(R.id.column_listview);
		GridView grid = (GridView) view.getMainView().findViewById(com.base.emoji.R.id.gridview);
		waitFor(() -> grid.getAdapter().getCount() == 1);
		assertEquals(View.VISIBLE, tabs.getVisibility());
		assertEquals("闽南风情", ((TextView) tab(tabs, 1)
				.findViewById(R.id.horizontal_column_item_text)).getText().toString());
		assertEquals("晋江夜市美食探店", cell(grid, 0, R.id.text));
		// Formatting through DateFormat here keeps the expected month-day text in the test's own
		// time zone.
		assertEquals(DateFormat.format("MM-dd", 1435795200000L).toString(), cell(grid, 0, R.id.date));

		tab(tabs, 1).performClick();
		// Both the count and the text are awaited, because the grid keeps tab 0's single cell
		// until tab 1's reply replaces it.
		waitFor(() -> grid.getAdapter().getCount() == 1 && cell(grid, 0, R.id.text).startsWith("南音"));
		grid.performItemClick(null, 0, 0);
		assertEquals("m2008", ((MediaBean) started(activity, ActivityPlayer.class)
				.getSerializableExtra("mediabean")).getId());
	}

	@Test
	public void aLateReplyForAnEarlierTabIsDropped() throws Exception {
		ColumnListView view = show(9, "点播");
		HorizontalListView tabs = (HorizontalListView) view.getMainView().findViewById(R.id.column_listview);
		GridView grid = (GridView) view.getMainView().findViewById(com.base.emoji.R.id.gridview);
		waitFor(() -> grid.getAdapter().getCount() == 1);
		tab(tabs, 1).performClick();
		tab(tabs, 0).performClick(); // before the reply for tab 1 has come
		await(() -> grid.getAdapter().getCount() == 1);
		idleFor(500); // time for the reply for tab 1
		// The late reply for tab 1 must not overwrite tab 0's item.
		assertEquals("晋江夜市美食探店", cell(grid, 0, R.id.text));
	}

	@Test
	public void openMediaRoutesByType() throws Exception {
		String[] expected = { "com.telnozo.tmain.ActivityDetail", "com.telnozo.tmain.ActivityPlayer",
				"com.telnozo.tmain.ActivityImageShow", "com.telnozo.tmain.ActivityTopic" };
		// ActivityDetail reads the bean under mediaBean and the others under mediabean, so the key
		// is checked per type.
		String[] keys = { "mediaBean", "mediabean", "mediabean", "mediabean" };
		for (int type = 1; type <= 4; type++) {
			MediaBean bean = new MediaBean();
			bean.setType(type);
			StaticMethod.openMedia(activity, bean, null);
			// getNextStartedActivity consumes each started intent, so each pass of the loop sees
			// only its own.
			android.content.Intent i = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
			assertEquals(expected[type - 1], i.getComponent().getClassName());
			assertEquals(type, ((MediaBean) i.getSerializableExtra(keys[type - 1])).getType());
		}
		MediaBean other = new MediaBean();
		other.setType(9);
		// Type 9 has no target, so openMedia returns false.
		assertFalse(StaticMethod.openMedia(activity, other, null));
	}
}
