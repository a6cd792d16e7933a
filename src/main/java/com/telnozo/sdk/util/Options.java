/*
 * Builds the image-loading options for head and cover pictures once, on first use, and gives the
 * same instance to every later caller.
 */
package com.telnozo.sdk.util;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.telnozo.quanzhou.R;

/** Universal Image Loader display options. */
public class Options {

	private static DisplayImageOptions sHeadOptions = null;

	/** For head and cover images: un_login while loading, for no URL and on failure; cached. */
	public static synchronized DisplayImageOptions getHeadOptions() {
		// synchronized makes concurrent first calls build only one instance.
		if (sHeadOptions == null) {
			sHeadOptions = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.un_login)
					.showImageForEmptyUri(R.drawable.un_login)
					.showImageOnFail(R.drawable.un_login)
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.build();
		}
		return sHeadOptions;
	}
}
