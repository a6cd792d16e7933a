/*
 * Drives the form that publishes a live at once or books a future one, signed in as the reporter
 * account, using the server's sections. PUBLISH_TYPE 2 publishes now and hides the time row.
 * PUBLISH_TYPE 1 books a live and checks the start time, the section and the title in that order,
 * each failure showing its own toast. A successful submit finishes the activity, and the saved
 * live then appears under its section in MediaUtil.getMediaLives, which is how each test reads
 * back what was stored. Passing weBean edits that live instead of creating a new one.
 */
package com.telnozo.tmain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.List;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.telnozo.cms.media.MediaUtil;
import com.telnozo.cms.media.WeLive;
import com.telnozo.cms.media.WeLiveBean;
import com.telnozo.quanzhou.R;
import com.telnozo.testing.ServerTest;

public class ActivityPublishWeLiveTest extends ServerTest {
	/**
	 * The activity under test. open replaces it, so the helpers always act on the latest form.
	 */
	private ActivityPublishWeLive activity;
	/**
	 * Kept across pickTime calls within a test, so the date dialog is opened from the time row
	 * only once.
	 */
	private DatePickerDialog date;

	@Before
	public void setUp() throws Exception {
		signIn("13800000001", "123456");
	}

	private void open(Intent intent) throws Exception {
		activity = Robolectric.buildActivity(ActivityPublishWeLive.class, intent).setup().get();
		// Four cells: the three sections the server lists, plus the custom entry last at position
		// 3.
		assertTrue(waitFor(() -> grid().getAdapter().getCount() == 4)); // 3 server sections + custom
	}

	private GridView grid() {
		return (GridView) activity.findViewById(R.id.gv_sections);
	}

	private void chooseSection(int position) {
		// Builds the cell view straight from the adapter and clicks it, reaching the cell's click
		// listener without the grid having to lay out its children.
		grid().getAdapter().getView(position, null, grid()).performClick();
	}

	private void type(int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/**
	 * Taps the submit text in the title bar, runs the main looper so validation and its toast
	 * complete, and returns the latest toast. If the submit shows no new toast, the previous one
	 * is returned.
	 */
	private String submit() {
		activity.findViewById(R.id.tv_right_text1).performClick();
		ShadowLooper.idleMainLooper();
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Picks a time in the form's date and time dialogs. The date dialog is built once (building
	 * pickers is slow): later picks set it again, and its OK opens a new time dialog.
	 */
	private void pickTime(Calendar c) {
		if (date == null) {
			activity.findViewById(R.id.ll_choose_time).performClick();
			date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		}
		// Calendar months are zero-based, as updateDate expects, so the month passes straight
		// through.
		date.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	/**
	 * The current time shifted by whole days, keeping the time of day. Negative values go back.
	 */
	private static Calendar daysAhead(int days) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, days);
		return c;
	}

	/**
	 * Linear search by title over the sections as MediaUtil currently holds them, returning null
	 * when no section has that title.
	 */
	private static WeLive section(String title) {
		for (WeLive w : MediaUtil.getMediaLives()) {
			if (title.equals(w.title)) {
				return w;
			}
		}
		return null;
	}

	@Test
	public void publishSavesTheLiveSoItShowsInTheList() throws Exception {
		// Type 2 publishes at once, so the time row is hidden and the submit below passes with no
		// time chosen.
		open(new Intent().putExtra(ActivityPublishWeLive.PUBLISH_TYPE, 2));
		assertEquals(View.GONE, activity.findViewById(R.id.ll_choose_time).getVisibility());
		chooseSection(0);
		type(R.id.prepareThemeEt, "泉州新闻直播");
		submit();
		assertTrue(waitFor(() -> activity.isFinishing()));

		// The first grid cell is the section read back here by title, and the new live is first in
		// its list.
		WeLiveBean saved = section("新闻现场").mediaLiveBeans.get(0);
		assertEquals("泉州新闻直播", saved.title);
		assertEquals(WeLiveBean.TYPE_LIVE, saved.type);
		assertEquals("13800000001", saved.user_mpno);

		open(new Intent());
		activity.findViewById(R.id.back).performClick(); // backPrecious goes back
		assertTrue(activity.isFinishing());
	}

	@Test
	public void reservationChecksTimeSectionAndTitleInOrder() throws Exception {
		open(new Intent().putExtra(ActivityPublishWeLive.PUBLISH_TYPE, 1));
		// With no time chosen, the first check fails before the section and the title are looked
		// at.
		assertEquals(activity.getString(R.string.weilive_notice_null_time), submit());

		// A start 95 days ahead is refused as soon as it is picked, with st_text100, and is not
		// kept, so the submit still reports that no time is set.
		pickTime(daysAhead(95));
		assertEquals(activity.getString(R.string.st_text100), ShadowToast.getTextOfLatestToast());
		assertEquals(activity.getString(R.string.weilive_notice_null_time), submit());

		// Yesterday is kept by the picker but fails on submit as a time error.
		pickTime(daysAhead(-1));
		assertEquals(activity.getString(R.string.weilive_notice_time_error), submit());

		Calendar start = daysAhead(2);
		pickTime(start);
		// With a valid time the next check is the section, and none has been chosen yet.
		assertEquals(activity.getString(R.string.st_text49), submit());

		chooseSection(3); // the custom entry opens its text field
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_tag_edit).getVisibility());
		type(R.id.prepareTagEt, "夜");
		// A one-character custom tag gets st_text48.
		assertEquals(activity.getString(R.string.st_text48), submit());

		type(R.id.prepareTagEt, "泉州夜市");
		// With the tag now valid, an eleven-character title gets st_text50.
		type(R.id.prepareThemeEt, "一二三四五六七八九十一");
		assertEquals(activity.getString(R.string.st_text50), submit());

		type(R.id.prepareThemeEt, "夜市直播");
		submit();
		assertTrue(waitFor(() -> activity.isFinishing()));
		WeLiveBean saved = section("泉州夜市").mediaLiveBeans.get(0);
		assertEquals(WeLiveBean.TYPE_NOTICE, saved.type);
		// Compared in whole minutes, because the picker sets only the hour and minute, while start
		// also carries the seconds and milliseconds of the current time.
		assertEquals(start.getTimeInMillis() / 60000, saved.starttime / 60000);
	}

	@Test
	public void editingSavesTheSameLive() throws Exception {
		// Edits an existing live taken from the server's sections. Its id wl5, its start time and
		// a wlid must survive in the single record that remains.
		WeLiveBean bean = section("城市生活").mediaLiveBeans.get(0);
		open(new Intent().putExtra(ActivityPublishWeLive.PUBLISH_TYPE, 2).putExtra("weBean", bean));
		assertEquals("洛阳桥潮汐", ((EditText) activity.findViewById(R.id.prepareThemeEt)).getText().toString());
		type(R.id.prepareThemeEt, "洛阳桥涨潮");
		submit();
		assertTrue(waitFor(() -> activity.isFinishing()));

		List<WeLiveBean> lives = section("城市生活").mediaLiveBeans;
		assertEquals(1, lives.size());
		assertEquals("wl5", lives.get(0)._id);
		assertEquals("洛阳桥涨潮", lives.get(0).title);
		assertEquals(bean.starttime, lives.get(0).starttime); // an edited live keeps its start
		assertNotNull(lives.get(0).wlid);
	}
}
