/*
 * Plays a column's audio stream. onCreate reads the ColumnBean extra and fills the title. With no
 * url it disables the play button; otherwise it hands the url to startStream, which prepares the
 * player asynchronously. The prepared and error callbacks set mPrepared and the state text, and
 * togglePlay acts only once mPrepared is true. showState keeps the state label and the play
 * button's caption in step, and onDestroy releases the player.
 */
package com.telnozo.view.audio;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.base.util.ActivityBase;
import com.telnozo.cms.column.ColumnBean;
import com.telnozo.quanzhou.R;
import com.telnozo.view.fuyao.EventAction;

import de.greenrobot.event.EventBus;

/**
 * The radio column (menu enum 110): plays the column's stream (its url) with the media player and
 * shows its title. The play button pauses and resumes; the shake button goes back to the main
 * screen's shake column ("e_message_radio_jump_shake").
 */
public class ActivityRadio extends ActivityBase {

	/**
	 * Intent extra key of the ColumnBean that supplies both the title and the stream url.
	 */
	public static final String PARAM_COLUMNBEAN = "param_columnbean";
	/**
	 * Tag of the EventAction posted on the default EventBus when the shake button is tapped.
	 */
	public static final String E_JUMP_SHAKE = "e_message_radio_jump_shake";

	private MediaPlayer mPlayer = null;
	/**
	 * True only between onPrepared and an error. togglePlay ignores taps while it is false,
	 * because MediaPlayer rejects start or pause before it is prepared.
	 */
	private boolean mPrepared = false;
	private TextView mState;
	private TextView mPlay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_radio);
		changeSubTitleColor(findViewById(R.id.up_line));

		ColumnBean column = (ColumnBean) getIntent().getSerializableExtra(PARAM_COLUMNBEAN);
		// A missing extra or an empty title falls back to the default radio title instead of
		// failing.
		String title = column != null ? column.getTitle() : null;
		((TextView) findViewById(R.id.title)).setText(TextUtils.isEmpty(title) ? getString(R.string.shell_radio_title) : title);
		mState = (TextView) findViewById(R.id.radio_state);
		mPlay = (TextView) findViewById(R.id.radio_play);

		finishOnBackClick();
		mPlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				togglePlay();
			}
		});
		findViewById(R.id.radio_shake).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EventBus.getDefault().post(new EventAction(null, E_JUMP_SHAKE));
				finish();
			}
		});

		String url = column != null ? column.getUrl() : null;
		// With no url, no MediaPlayer is created, so mPlayer stays null and onDestroy has nothing
		// to release.
		if (TextUtils.isEmpty(url)) {
			showState(R.string.shell_radio_no_stream);
			mPlay.setEnabled(false);
		} else {
			startStream(url);
		}
	}

	private void startStream(String url) {
		mPlayer = new MediaPlayer();
		mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// Playback starts by itself once preparing ends, and the state moves from loading
				// to playing.
				mPrepared = true;
				mp.start();
				showState(R.string.shell_radio_playing);
			}
		});
		mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				mPrepared = false;
				showState(R.string.shell_radio_error);
				// Returning true marks the error as handled, so MediaPlayer does not go on to call
				// a completion listener.
				return true;
			}
		});
		try {
			mPlayer.setDataSource(url);
			// prepareAsync returns at once; the loading state set next is later replaced by
			// onPrepared or onError.
			mPlayer.prepareAsync();
			showState(R.string.shell_radio_loading);
		} catch (Exception e) {
			// A rejected data source shows the error state, and mPrepared stays false, so the play
			// button does nothing.
			showState(R.string.shell_radio_error);
		}
	}

	private void togglePlay() {
		if (mPlayer == null || !mPrepared) {
			return;
		}
		if (mPlayer.isPlaying()) {
			mPlayer.pause();
			showState(R.string.shell_radio_paused);
		} else {
			mPlayer.start();
			showState(R.string.shell_radio_playing);
		}
	}

	/**
	 * Only the playing state gives the button the pause caption; loading, paused, error and
	 * no-stream all offer play.
	 */
	private void showState(int resId) {
		mState.setText(resId);
		mPlay.setText(resId == R.string.shell_radio_playing ? R.string.shell_radio_pause : R.string.shell_radio_play);
	}

	@Override
	protected void onDestroy() {
		// mPlayer is set to null after release, so togglePlay's null check stops a late tap from
		// using the released player.
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
		super.onDestroy();
	}
}
