/*
 * Robolectric tests against the stub server. Each test builds an activity from an intent and waits
 * for the list rows to load. It then clicks and checks which activity was started, with which
 * extra. The last test edits the server data and stops the server to see the no-data state. It
 * then restarts the server and drags the list so page 0 loads again.
 */
package com.brarefen.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.telnozo.cms.media.MediaBean;
import com.telnozo.cms.media.MediaManager;
import com.telnozo.quanzhou.R;
import com.telnozo.tmain.ActivityImageShow;
import com.telnozo.tmain.ActivityTopic;
import com.telnozo.tmain.ActivityVideoList;
import com.telnozo.tmain.ActivityCommentArticle;
import com.telnozo.tmain.ActivityPlayer;
import com.telnozo.testing.ServerTest;

import stubserver.StubServer;

/** A topic's list (ActivityTopic) and a column's video list (ActivityVideoList). */
public class ActivityTopicTest extends ServerTest {
	private static int rows(ListView list) {
		// Header and footer views count in the adapter; for example, a header image plus 2 items
		// gives a count of 3 and rows of 2.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	@Test
	public void topicListsItsItemsAndOpensThem() throws Exception {
		MediaBean topic = MediaBean.parse(new JSONObject().put("id", "m2005").put("type", 4)
				.put("title", "专题：海丝起点·泉州"));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityTopic.class)
				.putExtra("mediabean", topic);
		ActivityTopic a = Robolectric.buildActivity(ActivityTopic.class, intent).setup().get();
		ListView list = (ListView) a.findViewById(R.id.listview);
		waitFor(() -> rows(list) == 2);
		assertEquals("专题：海丝起点·泉州", ((TextView) a.findViewById(R.id.title)).getText().toString());
		// After loading, MediaManager.getTopicFlash for the same id holds the same two items.
		assertEquals(2, MediaManager.getTopicFlash("m2005").getList().size());

		// the header image is row 0: the newest item (pictures) is row 1
		list.performItemClick(null, 1, 1);
		assertEquals("m2007", ((MediaBean) started(a, ActivityImageShow.class)
				.getSerializableExtra("mediabean")).getId());
	}

	@Test
	public void topicWithoutBeanFinishes() {
		ActivityTopic a = Robolectric.buildActivity(ActivityTopic.class).setup().get();
		// With no mediabean extra, ActivityTopic finishes during setup.
		assertTrue(a.isFinishing());
	}

	@Test
	public void videoListPlaysAndComments() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityVideoList.class)
				.putExtra("columnId", 9).putExtra("title", "点播");
		ActivityVideoList a = Robolectric.buildActivity(ActivityVideoList.class, intent).setup().get();
		ListView list = (ListView) a.findViewById(R.id.listview);
		waitFor(() -> list.getChildCount() >= 2 && rows(list) == 2);
		assertEquals("南音：千年古乐的传承",
				((TextView) list.getChildAt(0).findViewById(R.id.text)).getText().toString());
		list.getChildAt(0).findViewById(R.id.play).performClick();
		assertEquals("m2008", ((MediaBean) started(a, ActivityPlayer.class)
				.getSerializableExtra("mediabean")).getId());
		list.getChildAt(1).findViewById(R.id.comment).performClick();
		assertEquals("m2002", started(a, ActivityCommentArticle.class).getStringExtra("mediaId"));

		// opened again while the server is away, then back: page 0 replaces the kept items at
		// once, row 0 included
		JSONArray media = server.data.array("news", "media");
		// Renaming m2008 on the server lets the later reload be told apart from the kept copy.
		for (int i = 0; i < media.length(); i++) {
			if ("m2008".equals(media.getJSONObject(i).getString("id")))
				media.getJSONObject(i).put("title", "南音新篇");
		}
		server.stop();
		ActivityVideoList b = Robolectric.buildActivity(ActivityVideoList.class, intent).setup().get();
		ListView again = (ListView) b.findViewById(R.id.listview);
		// With the server stopped, the list still shows the kept items and the no-data view is
		// visible.
		await(() -> again.getChildCount() >= 2 && b.findViewById(R.id.nodata).getVisibility() == View.VISIBLE);
		// Restarting on the app's port lets its next request reach the server again.
		server.start(StubServer.appPort());
		drag(again);   // scrolled to its end, the list asks for page 0 again
		await(() -> "南音新篇".equals(((TextView) again.getChildAt(0).findViewById(R.id.text)).getText().toString()));
	}
}
