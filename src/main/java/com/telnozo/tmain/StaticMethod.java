/*
 * Static helpers for screens that list media. openMedia maps a MediaBean's type to the screen that
 * shows it and starts that screen with a slide-in transition.
 */
package com.telnozo.tmain;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.telnozo.cms.media.MediaBean;
import com.telnozo.quanzhou.R;

/**
 * Static helpers shared by screens that list media.
 */
public class StaticMethod {
	private static final String TAG = "StaticMethod";

	/**
	 * Opens the screen for the item's type, as the news list does: 1 article -> ActivityDetail
	 * ("mediaBean"), 2 video -> ActivityPlayer, 3 pictures -> ActivityImageShow, 4 topic ->
	 * ActivityTopic (all "mediabean"). extras, when not null, are added to the Intent. Other types
	 * open nothing; returns whether a screen was started.
	 */
	public static boolean openMedia(Activity activity, MediaBean bean, Bundle extras) {
		// Both arguments are needed. A null one is logged and reported as false instead of
		// throwing.
		if (activity == null || bean == null) {
			Log.e(TAG, "openMedia, activity = " + activity + ", bean = " + bean);
			return false;
		}
		Intent intent = null;
		switch (bean.getType()) {
		case MediaBean.TYPE_ARTICLE:
			intent = new Intent(activity, ActivityDetail.class);
			intent.putExtra("mediaBean", bean);
			break;
		case MediaBean.TYPE_VIDEO:
			intent = new Intent(activity, ActivityPlayer.class);
			intent.putExtra("mediabean", bean);
			break;
		case MediaBean.TYPE_PICTURES:
			intent = new Intent(activity, ActivityImageShow.class);
			intent.putExtra("mediabean", bean);
			break;
		case MediaBean.TYPE_TOPIC:
			intent = new Intent(activity, ActivityTopic.class);
			intent.putExtra("mediabean", bean);
			break;
		default:
			Log.e(TAG, "openMedia, unknown type " + bean.getType());
			return false;
		}
		// The extras are put after the bean, so an extra under the same key replaces the bean.
		if (extras != null) {
			intent.putExtras(extras);
		}
		activity.startActivity(intent);
		// Applied right after startActivity so the new screen slides in from the right.
		activity.overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
		return true;
	}
}
