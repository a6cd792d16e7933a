/*
 * Checks that the feedback-records screen, opened with a title and an address in its intent
 * extras, shows that title in its header and loads that address in its web view, all under
 * Robolectric with no device or network.
 */
package com.telnozo.tmain;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.telnozo.quanzhou.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActivityMyFeedBackTest {

	@Test
	public void showsTheTitledPage() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityMyFeedBack.class)
				.putExtra(ActivityMyFeedBack.TITLE, "我的反馈").putExtra(ActivityMyFeedBack.URL, "http://example.invalid/myfb");
		ActivityMyFeedBack a = Robolectric.buildActivity(ActivityMyFeedBack.class, intent).setup().get();
		assertEquals("我的反馈", ((TextView) a.findViewById(R.id.title)).getText().toString());
		// The web view sits inside the R.id.web container, so it is found there by its own id
		// before its shadow reports the last address it was asked to load.
		WebView web = (WebView) ((ViewGroup) a.findViewById(R.id.web)).findViewById(R.id.widget_web_view);
		assertEquals("http://example.invalid/myfb", shadowOf(web).getLastLoadedUrl());
	}
}
