/*
 * Launches the app through Host, then prints the server address, the first activity's class, the
 * first page's title and visible texts, any posted notifications and the drawer's rows. The menu
 * wait is allowed 15 s and is not an assertion. If the menu stays empty, everything except the
 * drawer is still printed, followed by a hint about the server, and the test passes.
 */
package com.telnozo.start;

import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.telnozo.quanzhou.R;
import com.telnozo.sdk.param.Parameter;
import com.telnozo.testing.ServerTest;

/**
 * Started by StartApp: launches the app's launcher activity as the home screen does, lets the
 * drawer menu and the first column load from the server, and prints the first screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartScreen {

	@Test
	public void start() throws Exception {
		final Activity activity = Host.launch().get();
		System.out.println("Server: " + Parameter.getUriMediaWidthVer());
		System.out.println("Screen: " + activity.getClass().getName());

		final ViewGroup menu = (ViewGroup) activity.getWindow().getDecorView().findViewById(R.id.menu);
		// If the layout has no menu view, menu is null and the condition never holds, so the run
		// takes the no-menu branch.
		boolean loaded = ServerTest.waitFor(() -> menu != null && menu.getChildCount() > 0, 15000);
		// let the first column's page finish its own loading
		ServerTest.idleFor(1500);

		// onScreen is true here, so texts of pages outside the window are left out.
		View page = activity.findViewById(R.id.viewcontainer);
		TextView title = (TextView) page.findViewById(R.id.up_title);
		// A page without an up_title view prints ? as its column.
		System.out.println("Column: " + (title != null ? title.getText() : "?"));
		System.out.println("Page: " + String.join(" | ", Host.texts(page, true)));

		NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification n : shadowOf(nm).getAllNotifications()) {
			System.out.println("Notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
					+ " - " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
		}
		if (!loaded) {
			System.out.println("Drawer: no menu (is the replacement server running at "
					+ Parameter.getUriMediaWidthVer() + "?)");
			return;
		}
		System.out.println("Drawer (" + activity.getString(R.string.app_name) + "):");
		for (int i = 0; i < menu.getChildCount(); i++) {
			// Rows are read with onScreen false so rows scrolled out of view still print. Rows
			// with no text are skipped.
			List<String> row = Host.texts(menu.getChildAt(i), false);
			if (!row.isEmpty()) {
				System.out.println("  " + String.join("  |  ", row));
			}
		}
	}
}
