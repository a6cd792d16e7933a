/*
 * Checks the article detail screen against the test server. It covers the title, time, WebView
 * page and comments under the article, the back and link handling inside the page, and the
 * JavaScript bridge that opens the image gallery. It also covers posting a trimmed comment, a
 * local favourite that survives a restart and is seen by CollectTask, and share rewards that stop
 * after three a day.
 */
package com.telnozo.tmain;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.base.xutildb.bean.XutilsBeanCms;
import com.telnozo.cms.collect.CollectAsyncTaskDoneListener;
import com.telnozo.cms.collect.CollectTask;
import com.telnozo.quanzhou.R;
import com.telnozo.testing.ServerTest;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import cn.sharesdk.framework.Platform;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

public class ActivityDetailTest extends ServerTest {
	@Before
	public void setUp() throws Exception {
		user("13800000001", "张三");
	}

	/**
	 * Passes the article as a serialized item under MEDIABEAN and waits until the WebView has been
	 * asked to load a URL, so each test starts once the page request has gone out.
	 */
	private ActivityDetail open(String id) throws Exception {
		Intent i = intent(ActivityDetail.class)
				.putExtra(ActivityDetail.MEDIABEAN, item(id, 1, "泉州古城"));
		final ActivityDetail a = start(ActivityDetail.class, i);
		final ShadowWebView web = shadowOf((WebView) a.findViewById(R.id.webview));
		waitFor(() -> web.getLastLoadedUrl() != null);
		return a;
	}

	@Test
	public void showsArticleAndItsCommentsAndBackWalksHistory() throws Exception {
		ActivityDetail a = open("m2001");
		assertEquals("泉州古城", ((TextView) a.findViewById(R.id.title)).getText().toString());
		// The expected time is formatted with the same pattern and the default time zone, so the
		// check holds in any zone.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(1435708800000L),
				((TextView) a.findViewById(R.id.time)).getText().toString());
		WebView webView = a.findViewById(R.id.webview);
		String url = "http://" + System.getProperty("quanzhou.server", "127.0.0.1:8090") + "/news/page?id=m2001";
		assertEquals(url, shadowOf(webView).getLastLoadedUrl());
		assertTrue(webView.getSettings().getJavaScriptEnabled());
		assertEquals(View.VISIBLE, a.findViewById(R.id.progress_line).getVisibility());

		// the comments under the article, newest first, each with its own writer
		ListView list = a.findViewById(R.id.listview);
		// Three comments; this list is compared without subtracting footers.
		waitFor(() -> list.getAdapter().getCount() == 3);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("李四", ((TextView) row.findViewById(R.id.username)).getText().toString());
		assertEquals("周末带孩子去看看申遗点。", ((TextView) row.findViewById(R.id.content)).getText().toString());
		row.findViewById(R.id.zan_line).performClick(); // like c4 (not one's own)
		waitFor(() -> a.getString(R.string.brarefen_zan_success).equals(toast()));
		assertEquals(a.getString(R.string.brarefen_zan_success), toast());
		assertEquals("1", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.zan_count)).getText().toString());

		// "more comments" opens the article's comment screen
		a.findViewById(R.id.comment).performClick();
		Intent more = shadowOf(a).getNextStartedActivity();
		assertEquals(ActivityCommentArticle.class.getName(), more.getComponent().getClassName());
		assertEquals("m2001", more.getStringExtra("mediaId"));

		// a link followed inside the article: back returns to the article, then leaves
		ShadowWebView web = shadowOf(webView);
		// Two history entries let the WebView go back once.
		web.pushEntryToHistory(url);
		web.pushEntryToHistory(url.replace("m2001", "m2004"));
		// With history behind it, back steps the page back instead of finishing the screen.
		a.onBackPressed();
		assertEquals(1, web.getGoBackInvocations());
		assertFalse(a.isFinishing());
		// the page stays on the article's site; a link elsewhere goes to the browser
		assertFalse(web.getWebViewClient().shouldOverrideUrlLoading(webView, url.replace("m2001", "m2004")));
		assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(webView, "http://elsewhere.example/a"));
		Intent browser = next(a);
		assertEquals(Intent.ACTION_VIEW + " http://elsewhere.example/a", browser.getAction() + " " + browser.getDataString());
		// With the one step of history used up, the next back closes the screen.
		a.onBackPressed();
		assertTrue(a.isFinishing());
	}

	@Test
	public void imageTapInPageOpensGallery() throws Exception {
		ActivityDetail a = open("m2001");
		WebView webView = a.findViewById(R.id.webview);
		ShadowWebView web = shadowOf(webView);
		// Robolectric does not load pages, so the finish callback is called by hand; the screen
		// then hides its progress line and loads a javascript script that hooks every image to the
		// bridge.
		web.getWebViewClient().onPageFinished(webView, web.getLastLoadedUrl()); // as the WebView reports it
		assertEquals(View.GONE, a.findViewById(R.id.progress_line).getVisibility());
		assertTrue(web.getLastLoadedUrl(), web.getLastLoadedUrl().contains("window.imagelistner.openImage(this.src, imgurls)"));

		// the page calls the object it was given, as the injected script does
		Object bridge = web.getJavascriptInterface("imagelistner");
		// The method is looked up by reflection with its exact signature; the page can only call
		// methods that carry @JavascriptInterface.
		Method open = bridge.getClass().getMethod("openImage", String.class, String[].class);
		assertNotNull("exposed to the page", open.getAnnotation(JavascriptInterface.class));
		// The tapped image b.jpg is second in the page's list, so the gallery opens at index 1
		// with both URLs.
		open.invoke(bridge, "http://x/b.jpg", new String[] {"http://x/a.jpg", "http://x/b.jpg"});
		Intent show = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ActivityImageShow.class.getName(), show.getComponent().getClassName());
		assertEquals(1, show.getIntExtra("index", -1));
		assertEquals(2, show.getStringArrayListExtra("images").size());
		// The gallery is started from the application and not from the activity, so it needs
		// FLAG_ACTIVITY_NEW_TASK.
		assertTrue((show.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	@Test
	public void commentBoxSendsAndTouchOutsideHidesKeyboard() throws Exception {
		ActivityDetail a = open("m2004");
		EditText box = a.findViewById(R.id.edit_comment);
		box.requestFocus();
		box.setText("  好文章  ");
		// A touch on the surrounding area takes focus away from the comment box.
		a.findViewById(R.id.edit_focus_all).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		assertFalse(box.hasFocus());
		a.findViewById(R.id.send).performClick();
		waitFor(() -> box.getText().length() == 0);
		assertEquals(a.getString(R.string.brarefen_comment_success), toast());
		// The text was sent trimmed: the spaces around it are gone.
		assertEquals("好文章", lastComment().getString("content"));
		assertEquals("m2004", lastComment().getString("mediaId"));
	}

	/**
	 * The newest posted comment is the last entry in the server's list.
	 */
	private org.json.JSONObject lastComment() throws Exception {
		org.json.JSONArray all = server.data.array("reading", "comments");
		return all.getJSONObject(all.length() - 1);
	}

	@Test
	public void collectTogglesTheLocalFavouriteAcrossRestarts() throws Exception {
		// Built with a controller so this first instance can be taken through pause, stop and
		// destroy before the second one starts.
		ActivityController<ActivityDetail> c = Robolectric.buildActivity(ActivityDetail.class,
				intent(ActivityDetail.class).putExtra("mediaBean", item("m2006", 1, "刺桐港"))).setup();
		ActivityDetail a = c.get();
		a.findViewById(R.id.collect).performClick();
		assertEquals(R.drawable.collected, shadowOf(((android.widget.ImageView) a.findViewById(R.id.collect)).getDrawable()).getCreatedFromResId());
		assertEquals(a.getString(R.string.brarefen_collect_add), toast());
		c.pause().stop().destroy();

		// A fresh instance for the same item shows it as collected, so the favourite was stored
		// locally and not only in the first activity.
		ActivityDetail again = start(ActivityDetail.class,
				intent(ActivityDetail.class).putExtra("mediaBean", item("m2006", 1, "刺桐港")));
		assertEquals(R.drawable.collected, shadowOf(((android.widget.ImageView) again.findViewById(R.id.collect)).getDrawable()).getCreatedFromResId());
		ArrayList<ArrayList<XutilsBeanCms>> got = new ArrayList<>();
		CollectAsyncTaskDoneListener l = got::add;
		// Reads the stored favourites back through CollectTask; its listener gets the list of
		// stored items.
		new CollectTask(l).execute("");
		waitFor(() -> got.size() == 1);
		assertEquals(1, got.get(0).size());
		assertEquals("m2006", got.get(0).get(0).getId());

		again.findViewById(R.id.collect).performClick();
		assertEquals(R.drawable.uncollect, shadowOf(((android.widget.ImageView) again.findViewById(R.id.collect)).getDrawable()).getCreatedFromResId());
		assertEquals(again.getString(R.string.brarefen_collect_cancel), toast());
		new CollectTask(l).execute("");
		waitFor(() -> got.size() == 2);
		// Once the last favourite is removed, the listener gets null and not an empty list.
		assertNull(got.get(1));
	}

	@Test
	public void shareGivesTheDaysShareCoins() throws Exception {
		signIn();
		ActivityDetail a = open("m2001");
		org.json.JSONObject coins = server.data.file("reading").getJSONObject("coins").getJSONObject("13800000001");
		for (int i = 1; i <= 3; i++) { // the server rewards 3 shares a day, 2 coins each
			// Clears earlier toasts so that waiting on toast() sees only the reward of this share.
			ShadowToast.reset();
			a.findViewById(R.id.share).performClick();
			waitFor(() -> toast() != null);
			assertEquals(String.format(a.getString(R.string.share_success_getcoin), 2), toast());
		}
		assertTrue(Platform.getLastShareParams().getText().startsWith("西街、开元寺一带"));
		assertEquals(126, coins.getInt("balance"));

		ShadowToast.reset();
		a.findViewById(R.id.share).performClick();
		// A fourth share within the day gives no toast and leaves the balance at 126.
		idleFor(1000); // time for a reward that must not come
		assertNull(toast());
		assertEquals(126, coins.getInt("balance"));
	}
}
