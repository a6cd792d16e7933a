/*
 * Shows a web page in a WidgetWeb under a title bar. The title comes from getPageTitle, which a
 * subclass may override. The right title button is hidden by default and shown only on the
 * feedback page, where it opens ActivityMyFeedBack with the feedback-records url.
 */
package com.telnozo.tmain;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.util.ActivityBase;
import com.telnozo.quanzhou.R;
import com.telnozo.sdk.param.Parameter;
import com.telnozo.view.widget.WidgetWeb;

/**
 * A titled web page: extras "title" and "url". The feedback page (extra "type" = "feedBack") also
 * offers the user's feedback records (the platform's "myfeedback" page, ActivityMyFeedBack).
 * ActivityMall is the same page with its own title.
 */
public class ActivityWebDetail extends ActivityBase {

	public static final String TYPE_FEEDBACK = "feedBack";

	/**
	 * Created in onCreate. onDestroy releases it before the activity goes.
	 */
	WidgetWeb mWidgetWeb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_detail);
		changeSubTitleColor(findViewById(R.id.up_line));

		((TextView) findViewById(R.id.title)).setText(getPageTitle());
		finishOnBackClick();

		// The widget's main view fills the R.id.web container.
		mWidgetWeb = new WidgetWeb(this, getIntent().getStringExtra("url"), false);
		((RelativeLayout) findViewById(R.id.web)).addView(mWidgetWeb.mMainView,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		// Hidden first so that addTitleRight is the only place that shows it.
		findViewById(R.id.title_right).setVisibility(View.GONE);
		addTitleRight();
	}

	/**
	 * Package-visible so a subclass can supply its own title in place of the "title" extra.
	 */
	CharSequence getPageTitle() {
		return getIntent().getStringExtra("title");
	}

	/** Offers the feedback records on the feedback page. */
	private void addTitleRight() {
		// The records url comes from the "my_feedback" setting. The button appears only when both
		// the type matches and that url is non-empty.
		final String records = Parameter.get("my_feedback");
		if (TYPE_FEEDBACK.equals(getIntent().getStringExtra("type")) && records.length() > 0) {
			TextView right = (TextView) findViewById(R.id.title_right);
			right.setText(R.string.shell_feedback_records);
			right.setVisibility(View.VISIBLE);
			right.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The records page gets the button's own label as its title and the setting's
					// url as its page.
					startActivity(new Intent(ActivityWebDetail.this, ActivityMyFeedBack.class)
							.putExtra(ActivityMyFeedBack.TITLE, getString(R.string.shell_feedback_records))
							.putExtra(ActivityMyFeedBack.URL, records));
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		// The web widget is torn down before the activity's own teardown.
		if (mWidgetWeb != null)
			mWidgetWeb.onDestroy();
		super.onDestroy();
	}
}
