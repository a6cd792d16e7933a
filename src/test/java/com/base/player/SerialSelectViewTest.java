/*
 * Robolectric tests for SerialSelectView's number grid and titled list. Both are fed by
 * DetailProvider lists filled by hand on top of a stub-server detail. picked records arg1 of every
 * message with what 18, in order. Each tap goes through click.
 */
package com.base.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.base.widget.HorizontalListView;
import com.telnozo.quanzhou.R;
import com.telnozo.sdk.media.MediaBean;
import com.telnozo.sdk.media.MediaManager;
import com.telnozo.sdk.media.UrlBean;
import com.telnozo.testing.ServerTest;

public class SerialSelectViewTest extends ServerTest {
	private final List<Integer> picked = new ArrayList<>();
	/**
	 * Bound to the main looper, so messages the view sends wait until the test idles that looper.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 18)
				picked.add(msg.arg1);
		}
	};

	private static void click(android.widget.AdapterView<?> view, int position) {
		View row = view.getAdapter().getView(position, null, view);
		view.performItemClick(row, position, position);
		// Idling runs the handler; without it, picked would still be empty at the assertions.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(android.widget.AdapterView<?> view, int position) {
		// Binds a fresh row for the position and returns its text cell, independent of what is on
		// screen.
		return ((TextView) view.getAdapter().getView(position, null, view).findViewById(R.id.text)).getText().toString();
	}

	@Test
	public void seriesShowsNumberGridAndPickSendsSerial() throws Exception {
		MediaBean drama = MediaManager.detail(20, "drama7", 0, 100, null, "zh");   // meta 2, 3 episodes
		DetailProvider provider = new DetailProvider(drama);
		// Serials 4 to 25 without 20, together with the detail's three, give 1 to 25 minus 20. The
		// first page of 20 numbers therefore holds 19 cells, and the second page is labelled 21 -
		// 25.
		for (int i = 4; i <= 25; i++)
			if (i != 20)   // episode 20 is missing
				provider.serialList.add("" + i);
		SerialSelectView v = new SerialSelectView(RuntimeEnvironment.getApplication(), handler, drama, provider, 1);
		GridView grid = v.getMainView().findViewById(R.id.player_serial_gridview);
		HorizontalListView pages = v.getMainView().findViewById(R.id.player_serial_horizontal_listview);
		assertEquals("21 - 25", ((TextView) ((android.view.ViewGroup) pages.getChildAt(0)).getChildAt(1).findViewById(R.id.horizontal_column_item_text)).getText());
		assertEquals(19, grid.getAdapter().getCount());
		TextView current = (TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.text);
		// The current serial, 1 as passed to the constructor, is drawn in yellow.
		assertEquals(Color.YELLOW, current.getCurrentTextColor());

		click(grid, 2);
		click(grid, 2);   // now the current serial: no second message
		assertEquals(List.of(3), picked);
		assertEquals(3, v.getSerial());

		((android.view.ViewGroup) pages.getChildAt(0)).getChildAt(1).performClick();
		// After the tap on the second page label, the grid rebinds and cell 0 shows 21.
		assertEquals("21", text(grid, 0));
		click(grid, 0);   // the tap picks the number the cell shows
		assertEquals(List.of(3, 21), picked);
	}

	@Test
	public void otherMetaListsTitledPagesOf20() throws Exception {
		MediaBean doc = MediaManager.detail(20, "doc3", 0, 100, null, "zh");   // meta 1
		DetailProvider provider = new DetailProvider(doc);
		// Serials 2 to 44 plus a last, non-numeric entry make 45 entries with the detail's first.
		// That gives pages 1-20, 21-40 and a third page of 5 rows.
		for (int i = 2; i <= 44; i++) {
			provider.serialList.add("" + i);
			provider.urlBeanList.add(new UrlBean(new JSONObject().put("serial", "" + i).put("title", "第" + i + "集")));
		}
		provider.serialList.add("花絮");
		provider.urlBeanList.add(new UrlBean(new JSONObject().put("serial", "花絮")));
		SerialSelectView v = new SerialSelectView(RuntimeEnvironment.getApplication(), handler, doc, provider, 1);
		ListView list = v.getMainView().findViewById(R.id.player_serial_listview);
		HorizontalListView pages = v.getMainView().findViewById(R.id.player_serial_horizontal_listview);
		assertEquals("41 - 花絮", ((TextView) ((android.view.ViewGroup) pages.getChildAt(0)).getChildAt(2).findViewById(R.id.horizontal_column_item_text)).getText());
		assertEquals(20, list.getAdapter().getCount());
		// A row shows the serial, two spaces and the title; the first entry's title comes from the
		// detail.
		assertEquals("1  上篇", text(list, 0));

		((android.view.ViewGroup) pages.getChildAt(0)).getChildAt(2).performClick();
		assertEquals(5, list.getAdapter().getCount());
		assertEquals("42  第42集", text(list, 1));
		click(list, 1);
		assertEquals(List.of(42), picked);

		// Position 4 of the third page is the last entry, whose serial is not a number, so the
		// view shows a toast and sends nothing.
		click(list, 4);   // no episode number behind this entry
		assertTrue(picked.size() == 1);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_serial_2play),
				ShadowToast.getTextOfLatestToast());
	}
}
