/*
 * Reuses the web-detail screen and only chooses the page title from the "ismarket" extra.
 */
package com.telnozo.tmain;

import com.telnozo.quanzhou.R;

/**
 * The mall as a web page: extra "url" is the page; "ismarket" marks the platform's market, which
 * picks the page's title.
 */
public class ActivityMall extends ActivityWebDetail {

	@Override
	CharSequence getPageTitle() {
		// A missing extra reads as false and gives the ordinary mall title.
		return getText(getIntent().getBooleanExtra("ismarket", false) ? R.string.shell_mall_market
				: R.string.shell_mall_title);
	}
}
