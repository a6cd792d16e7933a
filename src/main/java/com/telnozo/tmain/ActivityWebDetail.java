package com.telnozo.tmain;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.util.ActivityBase;
import com.telnozo.quanzhou.R;
import com.telnozo.sdk.param.Parameter;
import com.telnozo.view.widget.WidgetWeb;

/**
 * A titled web page: extras "title" and "url". The feedback page (extra "type" = "feedBack") also
 * offers the user's feedback records (the platform's "myfeedback" page, ActivityMyFeedBack).
 */
public class ActivityWebDetail extends ActivityBase {

	public static final String TYPE_FEEDBACK = "feedBack";

	private WidgetWeb mWidgetWeb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_detail);
		changeSubTitleColor(findViewById(R.id.up_line));

		((TextView) findViewById(R.id.title)).setText(getIntent().getStringExtra("title"));
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mWidgetWeb = new WidgetWeb(this, getIntent().getStringExtra("url"), false);
		((RelativeLayout) findViewById(R.id.web)).addView(mWidgetWeb.mMainView, -1, -1);

		final String records = Parameter.get("my_feedback");
		View right = findViewById(R.id.title_right);
		if (TYPE_FEEDBACK.equals(getIntent().getStringExtra("type")) && records.length() > 0) {
			((TextView) right).setText(R.string.shell_feedback_records);
			right.setVisibility(View.VISIBLE);
			right.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(ActivityWebDetail.this, ActivityMyFeedBack.class)
							.putExtra(ActivityMyFeedBack.TITLE, getString(R.string.shell_feedback_records))
							.putExtra(ActivityMyFeedBack.URL, records));
				}
			});
		} else {
			right.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDestroy() {
		if (mWidgetWeb != null)
			mWidgetWeb.onDestroy();
		super.onDestroy();
	}
}
