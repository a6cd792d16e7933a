/*
 * Builds the settings screen and routes each tap on it. initViews binds every row to this
 * activity's own onClick, which switches on the view id: it closes the screen, opens a child
 * screen with a right-to-left slide, shows the share sheet, or signs the user out. The bitrate
 * label is read from Parameter both while the views are built and in every onResume, so a mode
 * picked on ActivityWeiLiveBitRateSelect shows on return. The password and feedback rows act only
 * when UserManager.validUserAuth returns true.
 */
package com.telnozo.view.personal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.base.sharesdk.ShareUtil;
import com.base.util.ActivityBase;
import com.base.util.SWToast;
import com.telnozo.quanzhou.R;
import com.telnozo.sdk.fuyao.UserManager;
import com.telnozo.sdk.param.Parameter;
import com.telnozo.tmain.ActivityWebDetail;
import com.telnozo.tmain.MyApplication;
import com.telnozo.weilive.ActivityWeiLiveBitRateSelect;

public class ActivitySetting extends ActivityBase implements
				View.OnClickListener {
		public static final String TAG = ActivitySetting.class.getSimpleName();
		
		/**
		 * Holds this activity itself, so every (Activity) cast on it in onClick and the jump
		 * helpers is valid.
		 */
		Context mContext = this;
		private TextView tv_cache_size;
		private TextView tv_version_statu;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.layout_personal_set);
		
			initViews();
		}

		/**
		 * 初始化控件
		 */
		private void initViews() {

			// 标题
			TextView title = (TextView) findViewById(R.id.title);
			title.setText(getString(R.string.left_drawer_item_setting));
			// 返回按钮
			TextView back = (TextView) findViewById(R.id.back);
			back.setOnClickListener(this);
			// 修改密码布局监听
			LinearLayout ll_modify_pwd = (LinearLayout) findViewById(R.id.ll_modify_pwd);
			ll_modify_pwd.setOnClickListener(this);
			// 清除缓存
			LinearLayout ll_clear_cache = (LinearLayout) this
					.findViewById(R.id.ll_clear_cache);
			ll_clear_cache.setOnClickListener(this);
			// 关于我们
			LinearLayout ll_about_us = (LinearLayout) this
					.findViewById(R.id.ll_about_us);
			ll_about_us.setOnClickListener(this);
			// 版本状态
			LinearLayout ll_version_statu = (LinearLayout) this
					.findViewById(R.id.ll_version_statu);
			ll_version_statu.setOnClickListener(this);
			// 意见反馈
			LinearLayout ll_option_forward = (LinearLayout) this
					.findViewById(R.id.ll_option_forward);
			ll_option_forward.setOnClickListener(this);
			// 五星好评
			LinearLayout ll_score = (LinearLayout) this
					.findViewById(R.id.ll_score);
			ll_score.setOnClickListener(this);
			// 发朋友推荐
			LinearLayout ll_send_friends = (LinearLayout) this
					.findViewById(R.id.ll_send_friends);
			ll_send_friends.setOnClickListener(this);
			// 退出登录
			LinearLayout ll_exit_user = (LinearLayout) findViewById(R.id.ll_exit_user);
			ll_exit_user.setOnClickListener(this);
            LinearLayout ll_wl_bitrate = (LinearLayout)findViewById(R.id.ll_wl_bitrate);
            ll_wl_bitrate.setOnClickListener(this);
            // This must run after setContentView, because checkBitrate looks up its label view in
            // the inflated layout.
            checkBitrate();
			// The logout row is hidden when no user info is stored at creation time, so it is
			// offered only to a signed-in user.
			if (UserManager.getManager().getUserInfo() == null) 
				ll_exit_user.setVisibility(View.GONE);

			// 缓存大小
			tv_cache_size = (TextView) this.findViewById(R.id.tv_cache_size);
			// 版本状态
			tv_version_statu = (TextView) this
					.findViewById(R.id.tv_version_statu);

			ToggleButton tb_push_statu = (ToggleButton) findViewById(R.id.tb_push_statu);
			// The push toggle is set to on each time the screen is built; nothing here reads a
			// stored value for it.
			tb_push_statu.setChecked(true);
			tb_push_statu.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
				}
			});

			ToggleButton tb_wifi_play = (ToggleButton) findViewById(R.id.tb_wifi_play);
			tb_wifi_play.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
				}
			});
			
			changeSubTitleColor(findViewById(R.id.up_line));
		}
		
		/**
		 * Reads the stored mode from Parameter, maps it to a string resource and writes that to
		 * the bitrate label. For example, mode 2 gives weilive_bitrate_standard, and any value
		 * outside 0 to 3, such as 5 or -1, falls to the default case and shows the auto label.
		 */
		private void checkBitrate() {
			int mode=Parameter.getWlBitrateMode();
			int txtId;
			// 0 自动, 1 流畅, 2 标清, 3 高清
			switch (mode) {
			case 0:
				txtId = R.string.weilive_bitrate_auto;
				break;
			case 3:
				txtId = R.string.weilive_bitrate_high;
				break;
			case 2:
				txtId = R.string.weilive_bitrate_standard;
				break;
			case 1:
				txtId = R.string.weilive_bitrate_smooth;
				break;
			default:
				txtId = R.string.weilive_bitrate_auto;
			break;
			}
			TextView views = (TextView)findViewById(R.id.ll_wl_bitrate_text);
			views.setText(txtId);

		}
		@Override
		protected void onResume() {
			// Re-reading the mode here updates the label after the user comes back from the
			// bitrate picker, which onCreate alone would miss.
			checkBitrate();
			super.onResume();
		}
		/*
		 * 
		 * 监听设置点击
		 */
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// 返回
			case R.id.back:
				finish();
				break;
			// 修改密码
			case R.id.ll_modify_pwd:
				// This reads mpno from the stored user info and passes it as the MOBILE extra, so
				// it depends on getUserInfo returning a user once validUserAuth succeeds.
				if(UserManager.validUserAuth((Activity)mContext, 0)){
					mContext.startActivity(new Intent(mContext, com.brarefen.news.user.ActivityChangePassword.class).putExtra(com.brarefen.news.user.ActivityChangePassword.MOBILE, UserManager.getManager().getUserInfo().mpno));
					((Activity) mContext).overridePendingTransition(R.animator.slide_in_right,
							R.animator.slide_out_left);
				}
				break;
			case R.id.ll_wl_bitrate:
                Intent intent = new Intent(mContext,ActivityWeiLiveBitRateSelect.class);
                mContext.startActivity(intent);
                ((Activity) mContext).overridePendingTransition(R.animator.slide_in_right,
				R.animator.slide_out_left);
				break;
			case R.id.ll_about_us://关于我们
				Intent intent1=new Intent(mContext, ActivityWebDetail.class);
				intent1.putExtra("title", getString(R.string.personal_about_us));
				// A "?" is added only when the base URI does not already end with one, then ver is
				// appended. For example, a base ending in "about" becomes "about?ver=" plus the
				// version, and a base ending in "about?" gets just "ver=" plus the version.
				intent1.putExtra("url", Parameter.getUriAbout()+(Parameter.getUriAbout().endsWith("?")?"":"?")+"ver="+MyApplication.appVersionName);
				mContext.startActivity(intent1);
				((Activity) mContext).overridePendingTransition(R.animator.slide_in_right,
				R.animator.slide_out_left);
				break;
			//意见反馈
			case R.id.ll_option_forward:
				if(UserManager.validUserAuth((Activity)mContext, 0)){
					String url = Parameter.getUriFeedback();
					// This uses the same "?" rule as the about page, then adds the os, project and
					// soft-version query parameters in that order.
					url = url + (url.endsWith("?") ? "" : "?") + "os=1&project=" + Parameter.getProjectId() + "&ver=" + Parameter.getSoftVer();
					tryJumpFeedBack(url, getString(R.string.personal_feedback));
				}
				break;
			// 好友推荐
			case R.id.ll_send_friends:
				String title=Parameter.getUrisharetitle();
				String content=Parameter.getUrisharecontent();
				String imgUrl=Parameter.getUriShareIcon();
				String url=Parameter.getUrisharelink();
				
				// ShareUtil takes its arguments in the order content, link, icon, title, which
				// differs from the order of the locals above.
				ShareUtil.ShowShare(mContext, content, url, imgUrl, title);
				break;
			case R.id.ll_exit_user: 
				// Signing out deletes the stored user info before the toast and finish, so any
				// screen resumed afterwards sees no user.
				UserManager.getManager().deleteUserInfo();
				SWToast.getToast().toast(R.string.logout_success1, Toast.LENGTH_LONG);
				finish();
				break;
			}
		}
		
		/**
		 * Opens ActivityWebDetail with the given title and url plus a type extra of "feedBack",
		 * and only when validUserAuth returns true.
		 */
		private void tryJumpFeedBack(String url, String title) {
			if(UserManager.validUserAuth((Activity)mContext, 0)){
				Intent intent2 = new Intent(mContext, ActivityWebDetail.class);
				intent2.putExtra("title", title);
				intent2.putExtra("url", url);
				intent2.putExtra("type", "feedBack");
				mContext.startActivity(intent2);
				((Activity) mContext).overridePendingTransition(R.animator.slide_in_right,
				R.animator.slide_out_left);
			}
		}

		/**
		 * Does the same as tryJumpFeedBack but sends no type extra.
		 */
		private void tryJump(String url, String title) {
			if(UserManager.validUserAuth((Activity)mContext, 0)){
				Intent intent2 = new Intent(mContext, ActivityWebDetail.class);
				intent2.putExtra("title", title);
				intent2.putExtra("url", url);
				mContext.startActivity(intent2);
				((Activity) mContext).overridePendingTransition(R.animator.slide_in_right,
				R.animator.slide_out_left);
			}
		}
	}
