/*
 * Starts the full main screen through Host.launch against the server and opens pages from its
 * drawer. Each test clicks a drawer row by its title, takes the intent the main activity sent, and
 * builds the target activity from it. The web page, the mall and the radio are then checked for
 * their titles, the address they load or play, and their buttons. The controller is destroyed
 * after each test so the next launch starts with a new main activity.
 */
package com.telnozo.tmain;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import com.telnozo.quanzhou.R;
import com.telnozo.sdk.param.Parameter;
import com.telnozo.start.Host;
import com.telnozo.tmain.fragment.FragmentYao;
import com.telnozo.view.audio.ActivityRadio;
import com.telnozo.testing.ServerTest;

import stubserver.StubServer;

/** The pages the drawer opens as activities: web page, mall and radio. */
public class ShellPagesTest extends ServerTest {
	private ActivityController<ActivityMain> controller;
	private ActivityMain main;

	@Before
	public void setUp() throws Exception {
		controller = Host.launch();
		main = controller.get();
		// The drawer rows arrive from the server, so setUp waits, with 10000 passed as the limit,
		// until the menu has its first child.
		assertTrue(waitFor(() -> menu().getChildCount() > 0, 10000));
	}

	@After
	public void tearDown() {
		controller.destroy();
	}

	private ViewGroup menu() {
		return (ViewGroup) main.getWindow().getDecorView().findViewById(R.id.menu);
	}

	/** Clicks the drawer row with this title and returns the intent ActivityMain sent. */
	private Intent open(String title) {
		for (int i = 0; i < menu().getChildCount(); i++) {
			for (View v : menu().getChildAt(i).getTouchables()) {
				for (int id : new int[] {R.id.text, R.id.text1, R.id.text2}) {
					TextView t = (TextView) v.findViewById(id);
					if (t != null && title.contentEquals(t.getText())) {
						v.performClick();
						return shadowOf(main).getNextStartedActivity();
					}
				}
			}
		}
		throw new AssertionError(title);
	}

	private static String loaded(android.app.Activity a) {
		WebView web = (WebView) a.findViewById(R.id.widget_web_view);
		return shadowOf(web).getLastLoadedUrl();
	}

	@Test
	public void webDetailShowsTitleAndPageAndFeedbackRecords() {
		ActivityWebDetail page = Robolectric.buildActivity(ActivityWebDetail.class, open("便民服务")).setup().get();
		assertEquals("便民服务", ((TextView) page.findViewById(R.id.title)).getText().toString());
		// Only the suffix is compared, because the host and port come from the server's address.
		assertTrue(loaded(page).endsWith("/h5/service"));
		assertEquals(View.GONE, page.findViewById(R.id.title_right).getVisibility());

		// A page opened as a service page hides its title-right button. Opened with type feedBack,
		// the button starts the records page at the my_feedback address set here.
		Parameter.set("my_feedback", "http://127.0.0.1/h5/myfeedback");
		Intent feedback = new Intent(page, ActivityWebDetail.class).putExtra("title", "意见反馈")
				.putExtra("url", "http://127.0.0.1/h5/feedback").putExtra("type", "feedBack");
		ActivityWebDetail fb = Robolectric.buildActivity(ActivityWebDetail.class, feedback).setup().get();
		fb.findViewById(R.id.title_right).performClick();
		Intent records = shadowOf(fb).getNextStartedActivity();
		assertEquals(ActivityMyFeedBack.class.getName(), records.getComponent().getClassName());
		assertEquals("http://127.0.0.1/h5/myfeedback", records.getStringExtra(ActivityMyFeedBack.URL));
	}

	@Test
	public void mallLoadsItsPageUnderTheMarketOrShopTitle() {
		ActivityMall market = Robolectric.buildActivity(ActivityMall.class, open("商城")).setup().get();
		assertTrue(loaded(market).endsWith("/h5/mall"));
		assertEquals("商城", ((TextView) market.findViewById(R.id.title)).getText().toString());
		// The same activity opened from the 精品购 row shows the title 购物, which differs from the
		// row's text.
		ActivityMall shop = Robolectric.buildActivity(ActivityMall.class, open("精品购")).setup().get();
		assertEquals("购物", ((TextView) shop.findViewById(R.id.title)).getText().toString());
	}

	@Test
	public void radioPlaysTheColumnStreamAndShakeReturnsToTheShakeColumn() throws Exception {
		Intent intent = open("泉州交通广播");
		String url = "http://127.0.0.1:" + StubServer.appPort() + "/radio/fm907.mp3";
		// The shadow media player prepares only sources it has media info for, so the stream is
		// registered with a 60000 ms length and no preparation delay before the radio starts.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
		ActivityRadio radio = Robolectric.buildActivity(ActivityRadio.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("泉州交通广播", ((TextView) radio.findViewById(R.id.title)).getText().toString());
		assertEquals("正在播放", ((TextView) radio.findViewById(R.id.radio_state)).getText().toString());
		// Playback starts on its own once the looper idles, so the first tap on play pauses it.
		radio.findViewById(R.id.radio_play).performClick();
		assertEquals("已暂停", ((TextView) radio.findViewById(R.id.radio_state)).getText().toString());

		// Shake finishes the radio, and the main activity must then show FragmentYao. The last
		// non-hidden fragment in the manager's list is taken as the one shown.
		radio.findViewById(R.id.radio_shake).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(radio.isFinishing());
		Fragment shown = null;
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f != null && !f.isHidden()) shown = f;
		}
		assertTrue(shown instanceof FragmentYao);
	}

}
