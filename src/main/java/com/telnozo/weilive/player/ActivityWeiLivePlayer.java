/*
 * Reads the WeLiveBean extra and titles the screen. When the bean has a play url, it streams it in
 * a VideoView with standard controls; without a bean, the screen closes at once. A playback error
 * reveals the notice text. onPause and onDestroy check mVideoView for null, because onCreate may
 * finish before setting it.
 */
package com.telnozo.weilive.player;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.base.util.ActivityBase;
import com.telnozo.cms.media.WeLiveBean;
import com.telnozo.quanzhou.R;

/**
 * Plays one live (extra "weilivebean", a WeLiveBean) with Android's media player and shows its
 * title. A live without a stream yet (a reservation) shows a notice instead.
 */
public class ActivityWeiLivePlayer extends ActivityBase {

	private VideoView mVideoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_weilive_player);
		finishOnBackClick();
		changeSubTitleColor(findViewById(R.id.up_line));

		WeLiveBean bean = (WeLiveBean) getIntent().getSerializableExtra("weilivebean");
		// finish only schedules closing, so the return keeps the rest of onCreate from using a
		// null bean.
		if (bean == null) {
			finish();
			return;
		}
		((TextView) findViewById(R.id.title)).setText(bean.title);
		TextView notice = (TextView) findViewById(R.id.tv_play_notice);
		mVideoView = (VideoView) findViewById(R.id.vv_player);

		String url = bean.getPlayUrl();
		if (TextUtils.isEmpty(url)) {
			mVideoView.setVisibility(View.GONE);
			notice.setVisibility(View.VISIBLE);
			notice.setText(R.string.weilive_play_none);
			return;
		}
		mVideoView.setMediaController(new MediaController(this));
		mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				TextView notice = (TextView) findViewById(R.id.tv_play_notice);
				notice.setVisibility(View.VISIBLE);
				notice.setText(R.string.weilive_play_error);
				// Returning true marks the error as handled, so VideoView shows no error dialog of
				// its own.
				return true;
			}
		});
		mVideoView.setVideoURI(Uri.parse(url));
		mVideoView.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mVideoView != null && mVideoView.isPlaying()) {
			mVideoView.pause();
		}
	}

	@Override
	protected void onDestroy() {
		if (mVideoView != null) {
			mVideoView.stopPlayback();
		}
		super.onDestroy();
	}
}
