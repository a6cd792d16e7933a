/*
 * Checks sharing and the chat-room person list with Robolectric, signed in against the server that
 * ServerTest provides. A completed share must earn coins, show a toast, and show a notification
 * that goes away. A share without a link must be refused before Platform is reached. PersonAdapter
 * must keep only the last 1000 of 1001 users.
 */
package com.telnozo.weilive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.TimeUnit;
import java.util.ArrayList;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import cn.sharesdk.framework.Platform;

import com.telnozo.chatroom.UserBean;
import com.telnozo.quanzhou.R;
import com.telnozo.view.chatroom.PersonAdapter;
import com.telnozo.testing.ServerTest;

public class ShareAndPersonTest extends ServerTest {
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void completedShareEarnsCoinsAndShowsABriefNotification() throws Exception {
		signIn("13800000001", "123456");
		// Content and title are empty. The stubbed Platform records what it is given, so the
		// shared text can be compared with the app's share string.
		ShareUtilCustom.ShowShare(activity, "", "http://127.0.0.1/news/1", "http://127.0.0.1/1.png", "", new Platform("Wechat"));
		Platform.ShareParams sent = Platform.getLastShareParams();
		assertEquals(activity.getString(R.string.share), sent.getText());

		NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// Completion comes from the stub's background thread, so the notification with id 123 is
		// polled for rather than expected at once.
		assertTrue(waitFor(() -> shadowOf(nm).getNotification(123) != null));
		String coins = activity.getString(R.string.share_success_getcoin);
		// Only the text before the first % placeholder is compared, because the rest of the toast
		// is filled in at run time.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith(coins.substring(0, coins.indexOf('%'))));
		// Runs two seconds of main-looper time, so that a notification meant to be brief is gone
		// afterwards.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals(0, shadowOf(nm).size());
	}

	@Test
	public void shareWithoutUrlIsRefused() {
		Platform.ShareParams before = Platform.getLastShareParams();
		ShareUtilCustom.ShowShare(activity, "c", "", null, "t", new Platform("Wechat"));
		assertEquals(activity.getString(R.string.share_fail_null), ShadowToast.getTextOfLatestToast());
		// Getting the very same object as before proves that Platform.share was never called.
		assertSame(before, Platform.getLastShareParams());
	}

	@Test
	public void personListKeepsTheNewestThousand() {
		PersonAdapter adapter = new PersonAdapter(activity);
		ArrayList<UserBean> people = new ArrayList<UserBean>();
		// Builds 1001 users, u0 to u1000, which is one over the limit. So u0 is expected to be
		// dropped, and row 0 should show u1.
		for (int i = 0; i <= 1000; i++) {
			UserBean u = new UserBean();
			u.name = "u" + i;
			people.add(u);
		}
		adapter.setData(people);
		assertEquals(1000, adapter.getCount());
		TextView name = (TextView) adapter.getView(0, null, new FrameLayout(activity)).findViewById(R.id.left_name);
		assertEquals("u1", name.getText().toString());
	}
}
