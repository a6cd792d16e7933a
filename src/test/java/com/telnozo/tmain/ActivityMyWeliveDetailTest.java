/*
 * Exercises the reporter sign-in screen against the server that ServerTest holds. When the screen
 * opens, it asks whether the signed-in account may sign in as a reporter, and a tap on the sign
 * button then answers with a toast. Each test therefore signs in its account before opening the
 * screen. Location permissions and an enabled GPS provider are set up first so the screen can
 * obtain a position, and the simulated fix is what the server stores with the sign record.
 */
package com.telnozo.tmain;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.telnozo.quanzhou.R;
import com.telnozo.testing.ServerTest;

public class ActivityMyWeliveDetailTest extends ServerTest {
	/**
	 * Kept from setUp so a test can later feed it a simulated location fix.
	 */
	private LocationManager locations;

	@Before
	public void setUp() throws Exception {
		// Granted before any activity is built, so the screen opens with location access already
		// held.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
	}

	private ActivityMyWeliveDetail open() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityMyWeliveDetail.class)
				.putExtra("title", "记者签到").putExtra("url", "http://127.0.0.1/welive/reporter");
		return Robolectric.buildActivity(ActivityMyWeliveDetail.class, intent).setup().get();
	}

	/**
	 * The boolean from waitFor is ignored here, so if the expected toast never appears this
	 * returns whatever toast was shown last, and the caller's assertEquals reports the mismatch.
	 */
	private String tapSign(ActivityMyWeliveDetail a, String expected) throws Exception {
		a.findViewById(R.id.iv_reporter_sign).performClick();
		waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void withoutReporterAuthSignInIsRefused() throws Exception {
		signIn("13800000002", "654321");
		ActivityMyWeliveDetail a = open();
		assertEquals("记者签到", ((TextView) a.findViewById(R.id.title)).getText().toString());
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()); // the auth lookup answers "none"
		assertEquals(a.getString(R.string.st_text95), tapSign(a, a.getString(R.string.st_text95)));
	}

	@Test
	public void reporterSignsInOnceWithItsLocation() throws Exception {
		signIn("13800000001", "123456");
		ActivityMyWeliveDetail a = open();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()); // the auth lookup answers
		assertEquals(a.getString(R.string.st_text96), tapSign(a, a.getString(R.string.st_text96)));

		// Before a position arrives the tap only gets st_text96. Once this fix reaches the shadow
		// location manager and the looper has run for a second, the next tap succeeds, and the
		// server keeps the fix's coordinates as strings.
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(24.9);
		fix.setLongitude(118.6);
		fix.setTime(System.currentTimeMillis());
		shadowOf(locations).simulateLocation(fix);
		idleFor(1000);
		assertEquals(a.getString(R.string.st_text97), tapSign(a, a.getString(R.string.st_text97)));
		JSONObject sign = server.data.array("welive", "signs").getJSONObject(0);
		assertEquals("118.6", sign.getString("longitude"));
		assertEquals("24.9", sign.getString("latitude"));

		// A repeat tap after the successful sign gets a different toast, st_text99, matching the
		// one-sign rule in the test's name.
		assertEquals(a.getString(R.string.st_text99), tapSign(a, a.getString(R.string.st_text99)));
	}
}
