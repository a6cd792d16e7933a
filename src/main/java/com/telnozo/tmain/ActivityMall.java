package com.telnozo.tmain;

import android.text.TextUtils;
import android.view.View;

import com.telnozo.quanzhou.R;
import com.telnozo.sdk.param.Parameter;

/**
 * The mall as a web page: extra "url" is the page, "ismarket" marks the platform's market, whose
 * title bar also offers the shopping cart (Parameter's shopping-car page) in the same view.
 */
public class ActivityMall extends ActivityWebDetail {

	private boolean isMarket() {
		return getIntent().getBooleanExtra("ismarket", false);
	}

	@Override
	CharSequence getPageTitle() {
		return getText(isMarket() ? R.string.shell_mall_market : R.string.shell_mall_title);
	}

	@Override
	boolean isZoomable() {
		return true;
	}

	@Override
	void addTitleRight() {
		final String cart = Parameter.getUriShoppingCar();
		if (isMarket() && !TextUtils.isEmpty(cart) && !cart.equals(getIntent().getStringExtra("url"))) {
			showTitleRight(R.string.shell_mall_cart, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mWidgetWeb.loadUrl(cart);
				}
			});
		}
	}
}
