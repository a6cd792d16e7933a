/*
 * Lets a user reset a forgotten password with the mobile number and SMS code passed in the intent.
 * The commit click validates two matching new-password fields, disables them, shows a progress
 * dialog and runs a UserTask with the number, code and new password. The done callback turns the
 * response status into a prompt message, or on success shows a toast and sets RESULT_OK with the
 * number and new password as extras. The fields' enabled state is the in-flight flag between the
 * click and the callback, and mRunning drops callbacks after onDestroy. Touching the background
 * hides the keyboard.
 */
package com.brarefen.news.user;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.base.util.ActivityBase;
import com.base.util.SWToast;
import com.brarefen.news.discuz.Response;
import com.brarefen.news.discuz.UserAsyncTaskDoneListener;
import com.brarefen.news.discuz.UserTask;
import com.brarefen.news.view.DialogProgress;
import com.brarefen.news.view.EditTextWithFocus;
import com.telnozo.quanzhou.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

/**
 * @Description: 找回密码的界面
 * 
 */
public class ActivityFindPassword extends ActivityBase {
	
	final private static String TAG = "ActivityFindPassword";
	
	/**
	 * Intent extra keys; onCreate finishes when either value is missing or empty.
	 */
	public final static String SMSCODE = "smscode";
	
	public final static String MOBILE = "mobile";
	
	@ViewInject(R.id.edit_focus_all)
	private View mFocusAll = null;

	@ViewInject(R.id.password1)
	private EditTextWithFocus mEditPwd1 = null;

	@ViewInject(R.id.password2)
	private EditTextWithFocus mEditPwd2 = null;

	@ViewInject(R.id.password1_parent)
	private View mParentPwd1 = null;

	@ViewInject(R.id.password2_parent)
	private View mParentPwd2 = null;

	@ViewInject(R.id.prompt)
	private TextView mTextPrompt = null;

	@ViewInject(R.id.commit)
	private Button mBtnCommit = null;

	/**
	 * Fields that hideInputMethod() scans to find and clear the focused one.
	 */
	private ArrayList<EditTextWithFocus> mEditList = new ArrayList<EditTextWithFocus>();

	private String mMobile = "";

	private String mSmsCode = "";

	private String mPwd = "";

	private UserTask mTask = null;

	private DialogProgress mDialogProgress = null;

	// 界面销毁后不再处理异步任务的回调
	private boolean mRunning = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "onCreate");
		super.onCreate(savedInstanceState);

		// 加载布局文件
		setContentView(R.layout.find_password);

		// 接收参数
		mSmsCode = getIntent().getStringExtra(SMSCODE);
		mMobile = getIntent().getStringExtra(MOBILE);
		// Both extras are required because the task sends each one; returning before injection
		// leaves the views untouched.
		if (TextUtils.isEmpty(mSmsCode) || TextUtils.isEmpty(mMobile) ) {
			Log.e(TAG, "params error, smscode = " + mSmsCode
					+ ", mMobile = " + mMobile);
			finish();
			return;
		}

		// Injection must precede the field calls below, which would otherwise see null.
		ViewUtils.inject(this); // 注入view和事件
		mEditPwd1.setViewParent(mParentPwd1);
		mEditPwd2.setViewParent(mParentPwd2);

		mEditList.add(mEditPwd1);
		mEditList.add(mEditPwd2);

		mBtnCommit.setOnClickListener(mOnClickListener);

		// 当前页面，点击隐藏键盘
		mFocusAll.setFocusable(true);
		mFocusAll.setFocusableInTouchMode(true);
		mFocusAll.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					hideInputMethod();
				}
				return false;
			}
		});
	}

	private void hideInputMethod() {
		View view = null;
		// Only the focused field is cleared and has its keyboard hidden.
		for (EditTextWithFocus edit : mEditList) {
			view = edit;
			if (view == null) {
				continue;
			}

			if (!view.hasFocus()) {
				continue;
			}

			view.clearFocus();
			hideInputMethod(view);
		}
	}

	private void hideInputMethod(View editView) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editView.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	@Override
	public void onBackPressed() {
		// No result is set here, so after a successful reset, leaving by back still delivers the
		// RESULT_OK and extras that done set earlier.
		finish();
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			hideInputMethod();
			switch (v.getId()) {
			case R.id.commit:
				String pwd1 = "";
				String pwd2 = "";

				// Disabled fields mean a request is still running, so a repeat tap only reshows
				// the dialog.
				if (!mEditPwd1.isEnabled()) {
					if (mDialogProgress == null) {
						mDialogProgress = DialogProgress.create(
								ActivityFindPassword.this,
								"", true, true, null);
					}

					if (!mDialogProgress.isShowing()) {
						mDialogProgress.show();
					}
					break;
				}

				// 参数校验
				pwd1 = mEditPwd1.getText().toString().trim();
				pwd2 = mEditPwd2.getText().toString().trim();
				// Ordered checks stop at the first failure. For example, "abc12" in both fields
				// passes the empty and match checks, then fails length because 5 < 6.
				if (TextUtils.isEmpty(pwd1) || TextUtils.isEmpty(pwd2)) {
					mTextPrompt
							.setText(R.string.brarefen_user_error_input_null);
					break;
				}
				if (!pwd1.equals(pwd2)) {
					mTextPrompt.setText(R.string.brarefen_user_pwd_not_equal);
					break;
				}
				if (pwd1.length() < 6) {
					mTextPrompt
							.setText(R.string.brarefen_user_error_pwd_short);
					break;
				}

				mPwd = pwd1;

				// Marks the request as pending for the check above until done re-enables the
				// fields.
				mEditPwd1.setEnabled(false);
				mEditPwd2.setEnabled(false);

				if (mDialogProgress == null) {
					mDialogProgress = DialogProgress.create(
							ActivityFindPassword.this, "",
							true, true, null);
				}

				if (!mDialogProgress.isShowing()) {
					mDialogProgress.show();
				}

				mBtnCommit
						.setBackgroundResource(R.drawable.bg_gray_corner);

				// 提交异步任务，找回密码
				mTask = new UserTask(mListener);
				// Sends the SMS code in place of the old password used by the change screen.
				mTask.type = 5; // 找回密码
				mTask.mobile = mMobile;
				mTask.pwdNew = mPwd;
				mTask.smscode = mSmsCode;
				mTask.execute(new String[] { "" });
				break;

			default:
				break;
			}
		}
	};

	private UserAsyncTaskDoneListener mListener = new UserAsyncTaskDoneListener() {

		@Override
		public void done(Response response) {
			// A response arriving after onDestroy is ignored so destroyed views are not touched.
			if (!mRunning) {
				return;
			}

			if (mDialogProgress.isShowing()) {
				mDialogProgress.dismiss();
			}

			// Unlike the change screen, a null or unmatched response falls back to the
			// unknown-error string.
			int resId = R.string.brarefen_user_error_unknown;
			if (response != null) {
				switch (response.statusCode) {
				case 1: // 手机时间错误
					resId = R.string.brarefen_user_error_phonetime;
					break;
					
				case Response.ERROR_NET: // 网络错误
					resId = R.string.brarefen_user_error_net;
					break;

				case Response.ERROR_UNKNOWN: // 未知错误
					resId = R.string.brarefen_user_error_unknown;
					break;

				case Response.FIND_MOBILE_UNEXIST: // 手机号错误
					resId = R.string.brarefen_user_find_pwd_fail_phone;
					break;

				case Response.FIND_SMSCODE_ERROR: // 短信验证码错误
					resId = R.string.brarefen_user_find_pwd_fail_sms;
					break;

				case Response.FIND_FAIL: // 找回失败
					resId = R.string.brarefen_user_find_pwd_fail;
					break;

				case Response.FIND_SUCCESS: // 找回成功
					// 提示成功
					SWToast.getToast().toast(
							R.string.brarefen_user_find_pwd_success,
							Toast.LENGTH_SHORT);
					// The screen stays open; the new password goes back to a caller that waits
					// for it (LoginActivity, through ForgotPasswordActivity).
					setResult(RESULT_OK, new android.content.Intent().putExtra("username", mMobile).putExtra("password", mPwd));
					// -1 skips the prompt. Since finish() is not called, the fields are re-enabled
					// below, and a later successful submit overwrites this result.
					resId = -1;
					break;

				default:
					break;
				}
			}

			if (resId != -1) {
				mTextPrompt.setText(resId);
			}

			// Runs for every delivered response, so the user can edit and submit again.
			mEditPwd1.setEnabled(true);
			mEditPwd2.setEnabled(true);
			
			mBtnCommit.setBackgroundResource(R.drawable.bg_green_corner);
		}
	};

	@Override
	protected void onDestroy() {
		// Cleared before the dialog is dismissed so later callbacks return early.
		mRunning = false;
		if (mDialogProgress != null && mDialogProgress.isShowing()) {
			mDialogProgress.dismiss();
		}
		super.onDestroy();
	}
}
