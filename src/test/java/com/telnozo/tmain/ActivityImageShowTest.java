/*
 * Checks the image gallery screen in two modes. In URL mode a list of image URLs and a start index
 * are given; the index is clamped, and the collect and download buttons are hidden. In item mode
 * the pictures and captions come from the server for a media item, which can be collected and
 * commented on. The caption follows the shown page in both modes.
 */
package com.telnozo.tmain;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarefen.news.view.imageshow.ImageShowViewPager;
import com.telnozo.quanzhou.R;
import com.telnozo.testing.ServerTest;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class ActivityImageShowTest extends ServerTest {
	private static String caption(ActivityImageShow a) {
		return ((TextView) a.findViewById(R.id.text)).getText().toString();
	}

	@Test
	public void urlListClampsTheStartAndCaptionsFollowThePage() {
		// Asks for start index 5 with only 3 images, an index out of range.
		Intent i = intent(ActivityImageShow.class)
				.putStringArrayListExtra("images", new ArrayList<String>(Arrays.asList("http://x/1.jpg", "http://x/2.jpg", "http://x/3.jpg")))
				.putExtra("index", 5);
		ActivityImageShow a = start(ActivityImageShow.class, i);
		ImageShowViewPager pager = a.findViewById(R.id.image_pager);
		// The out-of-range index gives the first page and not the last.
		assertEquals(0, pager.getCurrentItem());
		// The caption is position/total, then four spaces, then the picture's text, which is empty
		// in URL mode.
		assertEquals("1/3    ", caption(a));
		assertEquals(View.GONE, a.findViewById(R.id.collect).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.download).getVisibility());
		pager.setCurrentItem(2);
		assertEquals("3/3    ", caption(a));
	}

	@Test
	public void itemModeShowsItsPicturesAndCollectsAndComments() throws Exception {
		Intent i = intent(ActivityImageShow.class)
				.putExtra("mediabean", item("m2003", 3, "洛阳桥夕照组图"));
		ActivityImageShow a = start(ActivityImageShow.class, i);
		// In item mode the pictures come from the server, so the test waits until the caption
		// shows the first of three.
		waitFor(() -> caption(a).startsWith("1/3"));
		assertEquals("1/3    落日下的桥墩", caption(a));
		ImageShowViewPager pager = a.findViewById(R.id.image_pager);
		assertEquals(3, pager.getAdapter().getCount());
		// Turning to the second page updates the caption to that picture's number and text.
		pager.setCurrentItem(1);
		assertEquals("2/3    退潮后的滩涂", caption(a));

		ImageView collect = a.findViewById(R.id.collect);
		assertEquals(View.VISIBLE, collect.getVisibility());
		collect.performClick();
		assertEquals(R.drawable.collected, shadowOf(collect.getDrawable()).getCreatedFromResId());
		// A second tap removes the favourite again, so the button toggles.
		collect.performClick();
		assertEquals(R.drawable.uncollect, shadowOf(collect.getDrawable()).getCreatedFromResId());

		// The comment button opens the article comment screen for this item's id.
		a.findViewById(R.id.comment).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(ActivityCommentArticle.class.getName(), next.getComponent().getClassName());
		assertEquals("m2003", next.getStringExtra("mediaId"));
	}
}
