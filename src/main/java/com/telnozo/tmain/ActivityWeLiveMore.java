/*
 * Lists every live of one micro-live section in a grid and opens a tapped live in the player. The
 * section arrives as a serialized WeLive. Its mediaLiveBeans list is the adapter's data and also
 * the source the click handler indexes, so grid positions and list positions always match.
 */
package com.telnozo.tmain;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.base.util.ActivityBase;
import com.base.widget.RowAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.telnozo.cms.media.WeLive;
import com.telnozo.cms.media.WeLiveBean;
import com.telnozo.quanzhou.R;
import com.telnozo.sdk.util.Options;
import com.telnozo.weilive.player.ActivityWeiLivePlayer;

import java.text.SimpleDateFormat;

/**
 * All lives of one micro-live section (extra "weliveEntry", a WeLive), in a grid of the cells
 * the home page uses; a tap opens the live in ActivityWeiLivePlayer.
 */
public class ActivityWeLiveMore extends ActivityBase {

	private WeLive mWeLive;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_we_live_more);
		mWeLive = (WeLive) getIntent().getSerializableExtra("weliveEntry");
		// Without the section extra the screen closes before any view is bound, so the rest of
		// onCreate can rely on mWeLive being set.
		if (mWeLive == null) {
			finish();
			return;
		}
		finishOnBackClick();
		((TextView) findViewById(R.id.title)).setText(mWeLive.title);
		changeSubTitleColor(findViewById(R.id.up_line));

		GridView grid = (GridView) findViewById(R.id.gv_lives);
		grid.setAdapter(new LiveAdapter());
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes the same mediaLiveBeans list the adapter was given, so the
				// tapped cell's bean is the one sent as "weilivebean".
				startActivity(new Intent(ActivityWeLiveMore.this, ActivityWeiLivePlayer.class).putExtra(
						"weilivebean", mWeLive.mediaLiveBeans.get(position)));
				overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
			}
		});
	}

	private class LiveAdapter extends RowAdapter<WeLiveBean> {
		LiveAdapter() {
			// Each row is inflated from item_face_other_child and filled by bindRow with the bean
			// at its position.
			super(ActivityWeLiveMore.this, R.layout.item_face_other_child, mWeLive.mediaLiveBeans);
		}

		@Override
		protected void bindRow(View row, int position, WeLiveBean bean) {
			((TextView) row.findViewById(R.id.tv_text)).setText(bean.title);
			ImageView tag = (ImageView) row.findViewById(R.id.iv_live);
			// the home page's tags: trailer for a reservation, live for a live, none otherwise
			tag.setBackgroundResource(bean.type == WeLiveBean.TYPE_NOTICE ? R.drawable.icon_tag_trailer
					: bean.type == WeLiveBean.TYPE_LIVE ? R.drawable.icon_tag_live : R.drawable.transparent);
			ImageLoader.getInstance().displayImage(bean.pics, (ImageView) row.findViewById(R.id.iv_icon),
					Options.getHeadOptions());
			ImageLoader.getInstance().displayImage(bean.user_face,
					(ImageView) row.findViewById(R.id.avatar), Options.getHeadOptions());
			// A live's start time is shown when set (above 0), otherwise its creation time. For
			// example, starttime 0 and createtime 1700000000000 shows the creation moment.
			// DateFormat.format reads the long as epoch milliseconds.
			long t = bean.starttime <= 0 ? bean.createtime : bean.starttime;
			((TextView) row.findViewById(R.id.tv_time)).setText(new SimpleDateFormat("MM-dd HH:mm").format(t));
		}
	}
}
