/*
 * Shows the stored user's profile and offers edit and sign-out actions. onCreate inflates the
 * layout and lets ViewUtils.inject fill the @ViewInject fields, then attaches one shared listener
 * that switches on the view id. On every onResume, checkInfo reads the current user from
 * UserManager and fills the labels and head image. Signing out deletes the stored info and closes
 * the screen.
 */
package com.telnozo.view.personal;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.base.util.ActivityBase;
import com.base.util.SWToast;
import com.base.widget.ImageViewCheckRecycle;
import com.telnozo.quanzhou.R;
import com.telnozo.sdk.fuyao.UserManager;
import com.telnozo.sdk.fuyao.UserUtil;
import com.telnozo.view.fuyao.UserInfo;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 用户信息
 */
public class ActivityUserInfo extends ActivityBase {
	private static final String TAG = "ActivityUserInfo";

	@ViewInject(R.id.tv_user_id)
	private TextView mUserId = null;
	@ViewInject(R.id.tv_tel)
	private TextView mTel = null;
	@ViewInject(R.id.tv_birth)
	private TextView mBirth = null;
	@ViewInject(R.id.title)
	private TextView mTitle = null;

	@ViewInject(R.id.nickname)
	private TextView mTextNickName = null;
	@ViewInject(R.id.sexual)
	private TextView mTextSexual = null;
	@ViewInject(R.id.edit)
	private View mEdit = null;
	@ViewInject(R.id.back)
	private View mBack = null;
	@ViewInject(R.id.userinfo_logout)
	private View mLogout = null;
	@ViewInject(R.id.image)
	private ImageViewCheckRecycle mImageHead = null;

	/**
	 * This single listener serves the edit, back and logout views and dispatches on their ids.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back:
				exit();
				break;
			case R.id.edit:
				UserInfo info = UserManager.getManager().getUserInfo();
				// The edit screen opens only when user info is stored; otherwise a toast asks the
				// user to log in.
				if (info != null) {
					startActivity(new Intent(ActivityUserInfo.this, com.brarefen.news.user.ActivityUserInfoEdit.class));
					overridePendingTransition(R.animator.slide_in_right,R.animator.slide_out_left);
				}else{
					SWToast.getToast().toast(R.string.login_request, Toast.LENGTH_LONG);
				}
				break;
			case R.id.userinfo_logout:
				UserManager.getManager().deleteUserInfo();
				SWToast.getToast().toast(R.string.logout_success1, Toast.LENGTH_LONG);
				exit();
				break;
			default:
				break;
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fushi_userinfo);
		// This must come after setContentView and before the listener calls below, because the
		// annotated fields stay null until it runs.
		ViewUtils.inject(this);
		mEdit.setOnClickListener(mOnClickListener);
		mBack.setOnClickListener(mOnClickListener);
		mLogout.setOnClickListener(mOnClickListener);
		// The mCircle flag is set before checkInfo loads any image into this view.
		mImageHead.mCircle = true;
		mTitle.setText(getString(R.string.st_text16));
		changeSubTitleColor(findViewById(R.id.up_line));
	}

	/**
	 * When no user is stored, only the nickname and gender are cleared; the id, birth and phone
	 * labels keep their earlier text. The head image is requested in both cases, with the un_login
	 * drawable and the URL from UserUtil.
	 */
	private void checkInfo() {
		UserInfo account = UserManager.getManager().getUserInfo();
		if (null == account) {
			mTextNickName.setText("");
			mTextSexual.setText("");
		} else {
			mTextNickName.setText(account.nickname == null ? "" : account.nickname);

			// Only "0" maps to female. Any other gender value maps to male, including null,
			// because equalsIgnoreCase returns false for a null argument.
			mTextSexual.setText(("0".equalsIgnoreCase(account.gender)) ? R.string.userinfo_female
					: R.string.userinfo_male);
			mUserId.setText(account.mpno);
			// Both a null birthDay and the literal text "null" (in any case) show as an empty
			// label.
			mBirth.setText((account.birthDay==null || "null".equalsIgnoreCase(account.birthDay))?"":account.birthDay);
			mTel.setText(account.phone);
		}
		
		mImageHead.setImageUrlAndDisplayConfig(R.drawable.un_login, UserUtil.getHeadImgUrl(),null);

	}

	@Override
	protected void onResume() {

		// Refreshed on every resume so changes made in ActivityUserInfoEdit show on return.
		checkInfo();
		super.onResume();
	}

	/**
	 * Both the back action and the logout action close the screen through this method.
	 */
	private void exit() {
		finish();
	}
}
