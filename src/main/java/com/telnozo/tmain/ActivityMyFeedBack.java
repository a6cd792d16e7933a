/*
 * Shows a web page in an embedded WidgetWeb under a title, taking both from the TITLE and URL
 * extras. The back view finishes the screen, and onDestroy releases the widget.
 */
package com.telnozo.tmain;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.util.ActivityBase;
import com.telnozo.quanzhou.R;
import com.telnozo.view.widget.WidgetWeb;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class ActivityMyFeedBack extends ActivityBase {

	public static final String TITLE = "title";
	public static final String URL = "url";
	
	@ViewInject(R.id.web)
	private RelativeLayout mWeb;

	@ViewInject(R.id.back)
	private View mBack = null;

	@ViewInject(R.id.title)
	private TextView mTitleView = null;
	private String mUrl = null;

	private WidgetWeb mWidgetWeb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_my_feed_back);
		
		// Injection must come before mTitleView and mBack are used just below.
		ViewUtils.inject(ActivityMyFeedBack.this);
		
		mTitleView.setText(getIntent().getStringExtra(TITLE));
		mUrl = getIntent().getStringExtra(URL);
		initView();

		// 初始化网页控件
		mWidgetWeb = new WidgetWeb(this, null, false);
		// The widget's main view fills the injected container.
		mWeb.addView(mWidgetWeb.mMainView,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		// 设置webview
		mWidgetWeb.loadUrl(mUrl);
		changeSubTitleColor(findViewById(R.id.up_line));
	}


	private void initView() {
		mBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}


	@Override
	protected void onDestroy() {
		// The widget is released before the activity's own teardown.
		if (mWidgetWeb != null)
			mWidgetWeb.onDestroy();
		super.onDestroy();
	}
}
