/*
 * Base class for tests that talk to the stub server over the network. A fresh server is started on
 * the app's port before each test and stopped after it, so data changes never carry over. Requests
 * run on the app's pools, and their answers are posted to the main looper, which Robolectric runs
 * only when told. Every wait here therefore loops, idling the main looper and sleeping in short
 * steps. The other helpers drive views by id, read toasts and started intents, sign accounts in
 * and make the server refuse a path.
 */
package com.telnozo.testing;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.base.threadpool.ThreadPoolManager;
import com.telnozo.cms.media.MediaBean;
import com.telnozo.sdk.fuyao.UserManager;
import com.telnozo.sdk.fuyao.UserUtil;
import com.telnozo.sdk.param.Parameter;
import com.telnozo.view.fuyao.UserInfo;

import stubserver.StubServer;

/**
 * Base of the tests against the replacement server: each test gets its own StubServer on the app's
 * port. Also the one place for waiting on the app's background work, whose answers come through
 * the main looper, and the steps the areas share.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
	/** The longest wait for a condition, in ms. */
	public static final long WAIT_MS = 10000;

	/**
	 * Set in startServer. Tests read and edit server.data, locking it while the server may be
	 * answering.
	 */
	protected StubServer server;

	@Before
	public void startServer() throws Exception {
		server = new StubServer();
		// The app's parameters point at this port, so the app's requests reach this server.
		server.start(StubServer.appPort());
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper until the condition holds or ms have passed; returns whether it held. */
	public static boolean waitFor(BooleanSupplier condition, long ms) throws InterruptedException {
		// The deadline is wall-clock time because the work being awaited runs on real threads.
		// Each round idles the main looper to deliver posted answers, then sleeps 20 ms.
		long end = System.currentTimeMillis() + ms;
		boolean held;
		while (!(held = condition.getAsBoolean()) && System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		// A last idle and check after the deadline, so an answer that lands during the final sleep
		// still counts. With ms 0 the loop is skipped and only this check runs.
		ShadowLooper.idleMainLooper();
		return held || condition.getAsBoolean();
	}

	public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
		return waitFor(condition, WAIT_MS);
	}

	/** waitFor, failing the test when the condition does not come to hold. */
	public static void await(BooleanSupplier condition) throws InterruptedException {
		// Fails with "timed out" once WAIT_MS passes without the condition holding.
		assertTrue("timed out", waitFor(condition));
	}

	/** Runs the main looper for ms (for work with nothing to wait on, or an answer that must not come). */
	public static void idleFor(long ms) throws InterruptedException {
		// A condition that never holds makes waitFor run for the full ms.
		waitFor(() -> false, ms);
	}

	/** The app's request pool is idle, now and still 50 ms later (a task just handed on is not yet counted). */
	public static boolean poolIdle() {
		ThreadPoolExecutor e = ThreadPoolManager.getInstance().getPriorityExecutor();
		// Two checks 50 ms apart: a task handed on to the pool in between shows up in the second
		// check.
		for (int i = 0; i < 2; i++) {
			if (e.getActiveCount() != 0 || !e.getQueue().isEmpty())
				return false;
			try {
				Thread.sleep(50);
			} catch (InterruptedException ex) {
				// An interrupt counts as not idle, so await keeps trying until its time runs out.
				return false;
			}
		}
		return true;
	}

	/** Waits until the request pool is idle and its answers have reached the main thread. */
	public static void settle() throws InterruptedException {
		// waitFor idles the main looper after each check, so answers posted by the finished tasks
		// are delivered as well.
		await(ServerTest::poolIdle);
	}

	/** Signs an account of the replacement server in, as LoginActivity does. */
	public static UserInfo signIn(String mobile, String password) {
		UserInfo info = UserUtil.login(mobile, password, "", "", "");
		// Stores the returned info in UserManager, which the screens read as the signed-in
		// account.
		UserManager.getManager().updateUserInfo(info);
		return info;
	}

	/** Signs 张三 (13800000001) in. */
	public static UserInfo signIn() {
		return signIn("13800000001", "123456");
	}

	/** The brarefen account the news and comment screens use (what ActivityLogin stores). */
	public static void user(String mobile, String name) {
		Parameter.setMobile(mobile);
		Parameter.setName(name);
	}

	/** The SMS code the server last sent to mobile (what the user reads in the SMS). */
	protected String smsCode(String mobile) throws Exception {
		// Reads the server's stored SMS record. getJSONObject throws if no code has been sent to
		// mobile yet, so callers wait for the sms entry first.
		return server.data.file("accounts").getJSONObject("sms").getJSONObject(mobile).getString("code");
	}

	/** A list item as the news lists hand it on (id, type, title, time; no detail yet). */
	public static MediaBean item(String id, int type, String title) throws Exception {
		// A fixed createTime keeps items built here the same from run to run.
		return MediaBean.parse(new JSONObject().put("id", id).put("type", type).put("title", title)
				.put("createTime", 1435708800L));
	}

	public static Intent intent(Class<?> cls) {
		return new Intent(RuntimeEnvironment.getApplication(), cls);
	}

	public static <T extends Activity> T start(Class<T> cls, Intent intent) {
		// setup takes the activity through create, start and resume and makes it visible, so its
		// views can be used at once.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	public static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	/** The next activity started from a, checked by class. */
	public static Intent started(Activity a, Class<?> cls) {
		// Takes the intent off the queue, so a second call sees the next one. A null or wrong
		// class fails and reports what was found.
		Intent i = next(a);
		if (i == null || !cls.getName().equals(i.getComponent().getClassName())) {
			throw new AssertionError("expected " + cls.getSimpleName() + ", got " + i);
		}
		return i;
	}

	/**
	 * Sets the whole text at once, without key events.
	 */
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
		// The wait's result is ignored: on timeout the text, possibly empty, is still returned.
		waitFor(() -> text(a, id).length() > 0);
		return text(a, id);
	}

	public static ListView list(Activity a, int id) {
		return (ListView) a.findViewById(id);
	}

	/** Taps a row of a list. */
	public static void pick(Activity a, int id, int row) {
		ListView l = list(a, id);
		// A fresh row view is taken from the adapter, so a row that is not laid out can still be
		// picked. Both position and id are passed as the row index.
		l.performItemClick(l.getAdapter().getView(row, null, l), row, row);
	}

	/** The server refuses every request to path and counts them. */
	protected AtomicInteger refuse(String path) {
		AtomicInteger asked = new AtomicInteger();
		// Routes path to a handler that counts each request and answers 500 with a JSON body.
		server.route(path, r -> {
			asked.incrementAndGet();
			return new StubServer.Reply(500, "application/json", "{\"code\":0}");
		});
		return asked;
	}

	/** The user drags a list or grid upwards with a finger (a scroll, unlike a layout pass or setSelection). */
	public static void drag(AbsListView list) {
		// Down at y 200, move to 50, then up at 50 over 100 ms: a 150-pixel upward drag of one
		// finger.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 200, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 50, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 50, 0));
	}

	public static String toast() {
		// The text of the latest toast shown in this test, or null when none has been shown.
		return ShadowToast.getTextOfLatestToast();
	}
}
