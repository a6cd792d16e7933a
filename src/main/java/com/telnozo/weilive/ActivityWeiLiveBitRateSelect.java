/*
 * Shows the four bitrate modes as a radio group and checks the one stored in Parameter. A tap
 * saves the new choice at once and closes the screen. The mode number is the index into MODE_IDS
 * in both directions.
 */
package com.telnozo.weilive;

import android.os.Bundle;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.base.util.ActivityBase;
import com.telnozo.quanzhou.R;
import com.telnozo.sdk.param.Parameter;

/**
 * Picks the live stream bitrate: 0 auto, 1 smooth, 2 standard, 3 high. The choice is kept in
 * Parameter (wl_bitrate_mode), where ActivitySetting reads it back on resume.
 */
public class ActivityWeiLiveBitRateSelect extends ActivityBase {

	/** the radio button of each mode, by mode number */
	private static final int[] MODE_IDS = { R.id.wl_bitrate_auto, R.id.wl_bitrate_smooth,
			R.id.wl_bitrate_standard, R.id.wl_bitrate_high };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weilive_bitrate_select);

		((TextView) findViewById(R.id.title)).setText(R.string.weilive_bitrate_title);
		finishOnBackClick();
		changeSubTitleColor(findViewById(R.id.up_line));

		int mode = Parameter.getWlBitrateMode();
		RadioGroup group = (RadioGroup) findViewById(R.id.wl_bitrate_group);
		// A stored mode outside 0 to 3 falls back to auto; for example, 7 checks MODE_IDS[0].
		group.check(MODE_IDS[mode >= 0 && mode < MODE_IDS.length ? mode : 0]);
		// The listener is attached after check, so the initial check does not save and finish
		// right away.
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				for (int mode = 0; mode < MODE_IDS.length; mode++) {
					if (MODE_IDS[mode] == checkedId) {
						Parameter.setWlBitrateMode(mode);
						Parameter.save();
						finish();
						return;
					}
				}
			}
		});
	}
}
