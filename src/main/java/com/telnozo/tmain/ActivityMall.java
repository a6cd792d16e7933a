package com.telnozo.tmain;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.util.ActivityBase;
import com.telnozo.quanzhou.R;
import com.telnozo.sdk.param.Parameter;
import com.telnozo.view.widget.WidgetWeb;

/**
 * The mall as a web page: extra "url" is the page, "ismarket" marks the platform's market, whose
 * title bar also offers the shopping cart (Parameter's shopping-car page) in the same view.
 */
public class ActivityMall extends ActivityBase {

	private WidgetWeb mWidgetWeb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_detail);
		changeSubTitleColor(findViewById(R.id.up_line));

		boolean isMarket = getIntent().getBooleanExtra("ismarket", false);
		((TextView) findViewById(R.id.title)).setText(isMarket ? R.string.shell_mall_market : R.string.shell_mall_title);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mWidgetWeb = new WidgetWeb(this, getIntent().getStringExtra("url"), true);
		((RelativeLayout) findViewById(R.id.web)).addView(mWidgetWeb.mMainView, -1, -1);

		final String cart = Parameter.getUriShoppingCar();
		View right = findViewById(R.id.title_right);
		if (isMarket && !TextUtils.isEmpty(cart) && !cart.equals(getIntent().getStringExtra("url"))) {
			((TextView) right).setText(R.string.shell_mall_cart);
			right.setVisibility(View.VISIBLE);
			right.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mWidgetWeb.loadUrl(cart);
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
