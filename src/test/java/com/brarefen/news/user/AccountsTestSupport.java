package com.brarefen.news.user;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.base.upgrade.UpgradeService;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Shared steps of the accounts tests; each test has its own replacement server. */
@RunWith(RobolectricTestRunner.class)
public abstract class AccountsTestSupport {
	protected StubServer s;

	@Before
	public void startServer() throws Exception {
		s = new StubServer();
		s.start(StubServer.appPort());
	}

	@After
	public void stopServer() {
		s.stop();
	}

	public static <T extends Activity> T start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Lets bindService reach the app's UpgradeService, as the system would (ActivityLogin binds it). */
	public static void upgradeServiceBindable() {
		Application app = RuntimeEnvironment.getApplication();
		UpgradeService service = Robolectric.buildService(UpgradeService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UpgradeService.class),
				service.onBind(null));
	}

	public static Intent intent(Class<?> cls) {
		return new Intent(RuntimeEnvironment.getApplication(), cls);
	}

	/** Runs the main looper until the condition holds (background tasks answer through it). */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		ShadowLooper.idleMainLooper();
	}

	public static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	public static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	public static String str(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	public static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** Waits for the prompt line to say something and answers it. */
	public static String prompt(Activity a, int id) throws InterruptedException {
		waitFor(() -> text(a, id).length() > 0);
		return text(a, id);
	}

	public static ListView list(Activity a, int id) {
		return (ListView) a.findViewById(id);
	}

	/** Taps a row of a list. */
	public static void pick(Activity a, int id, int row) {
		ListView l = list(a, id);
		l.performItemClick(l.getAdapter().getView(row, null, l), row, row);
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The SMS code the server last sent to mobile (what the user reads in the SMS). */
	public static String smsCode(StubServer s, String mobile) throws Exception {
		return s.data.file("accounts").getJSONObject("sms").getJSONObject(mobile).getString("code");
	}
}
