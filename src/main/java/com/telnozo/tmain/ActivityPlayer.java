/*
 * Shows a video in a VideoView with a media controller. It plays the address carried by the passed
 * bean, or first asks a MediaTask for the item's detail and plays the address that comes back.
 * Pausing the activity pauses playback, and destroying it stops playback.
 */
package com.telnozo.tmain;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.base.util.ActivityBase;
import com.base.util.SWToast;
import com.telnozo.cms.media.MediaAsyncTaskDoneListener;
import com.telnozo.cms.media.MediaBean;
import com.telnozo.cms.media.MediaListBean;
import com.telnozo.cms.media.MediaTask;
import com.telnozo.quanzhou.R;
import com.telnozo.sdk.param.Parameter;

/**
 * Plays a video item ("mediabean") with its title. The item's address comes with it, or else
 * from its detail.
 */
public class ActivityPlayer extends ActivityBase {

	private static final String TAG = "ActivityPlayer";
	public static final String MEDIABEAN = "mediabean";

	private VideoView mVideoView;
	private MediaBean mMediaBean;
	/**
	 * Cleared in onDestroy; doneDetail checks it so that a result arriving after the screen is
	 * gone does not start playback.
	 */
	private boolean mRunning = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mMediaBean = (MediaBean) getIntent().getSerializableExtra(MEDIABEAN);
		if (null == mMediaBean) {
			Log.e(TAG, "null == mMediaBean");
			// Finishing before setContentView leaves mVideoView null, which onPause and onDestroy
			// check.
			finish();
			return;
		}
		setContentView(R.layout.player);
		((TextView) findViewById(R.id.title)).setText(mMediaBean.getTitle());
		finishOnBackClick();
		mVideoView = (VideoView) findViewById(R.id.video);
		mVideoView.setMediaController(new MediaController(this));

		if (!TextUtils.isEmpty(mMediaBean.getUrl())) {
			play(mMediaBean.getUrl());
		} else {
			new MediaTask(new MediaAsyncTaskDoneListener() {
				// Only the detail answer is used here.
				@Override
				public void doneList(MediaListBean mediaListBean, MediaTask mediaTask) {
				}

				@Override
				public void doneDetail(MediaBean bean) {
					if (!mRunning) {
						return;
					}
					// A failed request and a detail without an address both show the same failure
					// toast.
					if (null == bean || TextUtils.isEmpty(bean.getUrl())) {
						SWToast.getToast().toast(R.string.brarefen_data_fail, Toast.LENGTH_LONG);
					} else {
						play(bean.getUrl());
					}
				}
			}, mMediaBean.getId(), Parameter.getMobile()).execute("");
		}
	}

	private void play(String url) {
		mVideoView.setVideoURI(Uri.parse(url));
		mVideoView.requestFocus();
		mVideoView.start();
	}

	@Override
	protected void onPause() {
		if (mVideoView != null && mVideoView.isPlaying()) {
			mVideoView.pause();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		mRunning = false;
		if (mVideoView != null) {
			mVideoView.stopPlayback();
		}
		super.onDestroy();
	}
}
