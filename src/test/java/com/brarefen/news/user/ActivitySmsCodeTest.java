/*
 * Covers ActivitySmsCode, the step that asks the server to send an SMS code to a number and then
 * hands the number and the typed code to the screen chosen by the "type" extra. request ticks the
 * agreement, types the number and commits. After a successful request the code field and a
 * 60-second retry countdown appear, and smsCode reads the code the stub server sent. timerThreads
 * counts live threads named like java.util.Timer's default "Timer-" threads, so the first test can
 * check that the countdown's thread ends with the screen.
 */
package com.brarefen.news.user;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;

import com.telnozo.quanzhou.R;
import com.telnozo.testing.ServerTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class ActivitySmsCodeTest extends ServerTest {
	private ActivitySmsCode open(int type) {
		return start(ActivitySmsCode.class, intent(ActivitySmsCode.class).putExtra("type", type));
	}

	/** Step A: agree, type the number, ask for the code. */
	private void request(ActivitySmsCode a, String mobile) {
		((CheckBox) a.findViewById(R.id.agree)).setChecked(true);
		type(a, R.id.mobile, mobile);
		click(a, R.id.commit);
	}

	private static long timerThreads() {
		// Scans every live thread, so other tests' timers count too. For that reason the first
		// test compares against a baseline instead of zero.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
	}

	@Test
	public void registerCodeLeadsToTheRegisterStep() throws Exception {
		// The baseline is taken before this screen starts any timer.
		long timers = timerThreads();
		// Built through a controller rather than start so the test can later pause, stop and
		// destroy the screen.
		ActivityController<ActivitySmsCode> screen = Robolectric.buildActivity(ActivitySmsCode.class,
				intent(ActivitySmsCode.class).putExtra("type", 2)).setup();
		ActivitySmsCode a = screen.get();
		assertEquals(str(R.string.brarefen_register), text(a, R.id.title));
		// Committing without ticking the agreement is refused with its own message.
		click(a, R.id.commit);
		assertEquals(str(R.string.brarefen_agree_not), text(a, R.id.prompt));
		request(a, "13900000001");
		waitFor(() -> shown(a, R.id.smscode));
		assertTrue(shown(a, R.id.smscode_retry_line));
		// The countdown starts at 60.
		assertEquals("60", text(a, R.id.smscode_retry_time1));
		String code = smsCode("13900000001");

		// An empty code field is refused with the SMS failure message.
		click(a, R.id.commit);
		assertEquals(str(R.string.brarefen_user_register_fail_sms), text(a, R.id.prompt));
		// the code went to the phone only: the screen hands on what the user typed, and the server
		// checks it with the registration (ActivityRegisterTest.refusals)
		String wrong = "000000".equals(code) ? "111111" : "000000";
		type(a, R.id.smscode, wrong);
		click(a, R.id.commit);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(ActivityRegister.class.getName(), next.getComponent().getClassName());
		assertEquals("13900000001", next.getStringExtra("mobile"));
		assertEquals(wrong, next.getStringExtra("smscode"));
		// The SMS step finishes once it has handed on.
		assertTrue(a.isFinishing());
		screen.pause().stop().destroy();
		// the countdown's timer thread ends with the screen
		await(() -> timerThreads() <= timers);
	}

	@Test
	public void changePasswordCodeLeadsToTheChangePasswordStep() throws Exception {
		ActivitySmsCode a = open(4);
		assertEquals(str(R.string.brarefen_change_password), text(a, R.id.title));
		request(a, "13800000001");
		waitFor(() -> shown(a, R.id.smscode));
		type(a, R.id.smscode, smsCode("13800000001"));
		click(a, R.id.commit);
		assertEquals("13800000001", started(a, ActivityChangePassword.class).getStringExtra(ActivityChangePassword.MOBILE));
	}

	@Test
	public void codesAreRationed() throws Exception {
		ActivitySmsCode a = open(2);
		request(a, "1390000");
		assertEquals(str(R.string.brarefen_user_error_mobile_short), text(a, R.id.prompt));
		request(a, "13900000002");
		waitFor(() -> shown(a, R.id.smscode));
		// back to step A: the same number again within 60 s is refused by the screen itself
		a.onBackPressed();
		// Back returns to step A, where the agreement line shows again.
		assertTrue(shown(a, R.id.protocol_line));
		request(a, "13900000002");
		assertEquals(str(R.string.brarefen_user_smscode_fail_later), text(a, R.id.prompt));
		// another screen asking for the same number: the server refuses (53)
		ActivitySmsCode b = open(2);
		request(b, "13900000002");
		assertEquals(str(R.string.brarefen_user_smscode_fail_later), prompt(b, R.id.prompt));
		assertFalse(shown(b, R.id.smscode));
		// a number that is not a mobile number (12)
		request(b, "23900000002");
		// Clears the refusal left by the previous request, so the prompt read next is the server's
		// answer to this one.
		type(b, R.id.prompt, "");
		assertEquals(str(R.string.brarefen_user_check_style), prompt(b, R.id.prompt));
	}
}
