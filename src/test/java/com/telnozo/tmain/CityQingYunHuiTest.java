/*
 * Checks the city page and the QingYunHui page on their own, each hosted in a plain
 * FragmentActivity, with listeners that only record taps in a list. The drawer listener records
 * drawer, and the bottom listener records bottom with the view id it receives. Comparing the
 * list's text therefore shows which taps reached the listeners and in what order.
 */
package com.telnozo.tmain;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import com.telnozo.cms.column.ColumnBean;
import com.telnozo.quanzhou.R;
import com.telnozo.tmain.fragment.FragmentCity;
import com.telnozo.tmain.fragment.FragmentQingYunHui;

@RunWith(RobolectricTestRunner.class)
public class CityQingYunHuiTest {
	/**
	 * Shared by both listeners in call order. JUnit builds a new test instance per test, so each
	 * test starts with an empty list.
	 */
	private final List<String> taps = new ArrayList<String>();
	private final SlidingMenuClickListener drawer = () -> taps.add("drawer");
	private final BottomClickListener bottom = id -> taps.add("bottom " + id);

	private FragmentActivity show(Fragment page) {
		FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// The commit runs asynchronously, so idling the main looper executes the transaction and
		// creates the page's views before any findViewById.
		a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commit();
		ShadowLooper.idleMainLooper();
		return a;
	}

	@Test
	public void cityPageShowsAndItsDrawerButtonOpensTheDrawer() {
		FragmentActivity a = show(new FragmentCity(drawer, bottom, new ColumnBean(), null));
		// The hotface2face tap must not reach either listener, since only the drawer entry is
		// expected afterwards.
		a.findViewById(R.id.hotface2face).performClick();
		a.findViewById(R.id.drawer_change_btn).performClick();
		assertEquals("[drawer]", taps.toString());
	}

	@Test
	public void qingYunHuiPageShowsItsColumnAndForwardsTaps() {
		ColumnBean column = new ColumnBean();
		column.setTitle("青云会");
		FragmentActivity a = show(new FragmentQingYunHui(drawer, bottom, column));
		assertEquals("青云会", ((TextView) a.findViewById(R.id.tv_qingyunhui_title)).getText().toString());
		a.findViewById(R.id.drawer_change_btn).performClick();
		a.findViewById(R.id.navi_city2).performClick();
		assertEquals("[drawer, bottom " + R.id.navi_city2 + "]", taps.toString());
	}
}
