/*
 * Checks the uploads screen against the server, with each test starting from a freshly signed-in
 * account. Edit mode shows the check boxes and select-all toggles every row. The delete button
 * removes only the checked uploads on the server and then reloads the list. A tap on a row opens a
 * web page whose address depends on the upload's type. The controller is kept in a field so
 * tearDown can destroy the activity after each test, including the test that leaves the screen
 * while a delete is still running.
 */
package com.telnozo.tmain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.telnozo.cms.upload.UploadBean;
import com.telnozo.cms.upload.UploadUtil;
import com.telnozo.quanzhou.R;
import com.telnozo.sdk.fuyao.UserManager;
import com.telnozo.sdk.param.Parameter;
import com.telnozo.testing.ServerTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** My uploads (PersonalView "upload"): list, edit mode, select all, delete checked, open by type. */
public class ActivityNetUploadsTest extends ServerTest {
	/**
	 * Set by open and destroyed in tearDown, so every test must call open, or tearDown fails on a
	 * null controller.
	 */
	private ActivityController<ActivityNetUploads> controller;

	@Before
	public void setUp() throws Exception {
		// Clearing first means signIn always starts from no stored account, whatever an earlier
		// test left behind.
		UserManager.getManager().deleteUserInfo();
		signIn();
	}

	@After
	public void tearDown() {
		controller.destroy();
	}

	private ActivityNetUploads open() throws Exception {
		controller = Robolectric.buildActivity(ActivityNetUploads.class).setup();
		ListView list = list(controller.get());
		waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
		return controller.get();
	}

	private static ListView list(ActivityNetUploads a) {
		return (ListView) a.findViewById(R.id.listview);
	}

	/**
	 * Reads the check box inside the row view at that child index, which works only after the list
	 * has laid out that row.
	 */
	private static CheckBox box(ListView list, int row) {
		return (CheckBox) list.getChildAt(row).findViewById(R.id.ck_select);
	}

	@Test
	public void tickedUploadsAreDeletedThenTheListReloads() throws Exception {
		ActivityNetUploads a = open();
		ListView list = list(a);
		assertEquals(3, list.getAdapter().getCount());
		a.findViewById(R.id.tv_edit).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(View.VISIBLE, a.findViewById(R.id.ly_etit).getVisibility());
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.ly_check).getVisibility());

		// Select-all ticks all three rows, and unticking rows 0 and 2 leaves only row 1 checked,
		// which the assertion confirms before the delete.
		a.findViewById(R.id.ly_selectallnews).performClick();
		ShadowLooper.idleMainLooper();
		box(list, 0).performClick();
		box(list, 2).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(box(list, 1).isChecked() && !box(list, 0).isChecked());
		a.findViewById(R.id.delectnews).performClick();
		// After the delete the list reloads from the server, so the count falls from 3 to 2 and
		// the server keeps two uploads for the account.
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals(2, UploadUtil.getUploads("13800000001").size());

		a.findViewById(R.id.ly_selectallnews).performClick();   // the new list: one tap ticks every row
		ShadowLooper.idleMainLooper();
		assertTrue(box(list, 0).isChecked() && box(list, 1).isChecked());
	}

	@Test
	public void selectAllDeletesEveryUploadAndNothingTickedDeletesNothing() throws Exception {
		ActivityNetUploads a = open();
		ListView list = list(a);
		a.findViewById(R.id.tv_edit).performClick();
		// Deleting with nothing ticked only shows the warning toast, and all three rows are still
		// there for the select-all that follows.
		a.findViewById(R.id.delectnews).performClick();
		assertEquals("请选中一行！", ShadowToast.getTextOfLatestToast());

		a.findViewById(R.id.ly_selectallnews).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(box(list, 2).isChecked());
		a.findViewById(R.id.delectnews).performClick();
		waitFor(() -> list.getAdapter().getCount() == 0);
		assertEquals(0, UploadUtil.getUploads("13800000001").size());
		// The other account's single upload remains, so the delete touched only the signed-in
		// account's uploads.
		assertEquals(1, UploadUtil.getUploads("13800000002").size());
	}

	@Test
	public void aScreenLeftDuringTheDeleteShowsNothingMore() throws Exception {
		ActivityNetUploads a = open();
		a.findViewById(R.id.tv_edit).performClick();
		a.findViewById(R.id.ly_selectallnews).performClick();
		a.findViewById(R.id.delectnews).performClick();
		// Back is pressed right after the delete starts. The server still finishes the deletion,
		// and the 300 ms idle lets any late callback run before the check that no dialog is
		// showing.
		a.findViewById(R.id.back).performClick();
		await(() -> UploadUtil.getUploads("13800000001").isEmpty());
		idleFor(300);
		assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void tapOpensThePageOfTheUploadsType() throws Exception {
		Parameter.set("upload_pic", "http://example.invalid/pic");
		Parameter.set("upload_video", "http://example.invalid/video?");
		ActivityNetUploads a = open();
		ListView list = list(a);
		for (int row = 0; row < 2; row++) {
			UploadBean item = (UploadBean) list.getAdapter().getItem(row);
			list.performItemClick(list.getChildAt(row), row, row);
			Intent page = next(a);
			String base = item.type == 2 ? "http://example.invalid/video?" : "http://example.invalid/pic?";
			assertEquals(base + "os=1&project=" + Parameter.getProjectId() + "&ver=" + Parameter.getSoftVer()
					+ "&mid=" + item._id, page.getStringExtra("url"));
			assertEquals(item.title, page.getStringExtra("title"));
		}
	}
}
