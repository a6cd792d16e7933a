/*
 * Lets a user whose mobile number arrives in the launching intent change their password. The
 * commit click validates the three fields, disables them, shows a progress dialog and runs a
 * UserTask with the old and new password. The task's done callback turns the response status into
 * a prompt message. On success it instead clears the stored credentials, sets RESULT_OK and
 * finishes. The fields' enabled state acts as the in-flight flag shared by the click handler and
 * the callback, and mRunning stops callbacks from touching views after onDestroy. Touching the
 * background clears field focus and hides the keyboard.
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
import com.telnozo.sdk.param.Parameter;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

/**
 * @Description: 修改密码的界面
 * 
 */
public class ActivityChangePassword extends ActivityBase {
	
	final private static String TAG = "ActivityChangePassword";
	
	/**
	 * Intent extra key for the mobile number; onCreate finishes at once when it is missing or
	 * empty.
	 */
	public final static String MOBILE = "mobile";
	
	@ViewInject(R.id.edit_focus_all)
	private View mFocusAll = null;

	@ViewInject(R.id.password_old)
	private EditTextWithFocus mEditPwdOld = null;

	@ViewInject(R.id.password1)
	private EditTextWithFocus mEditPwd1 = null;

	@ViewInject(R.id.password2)
	private EditTextWithFocus mEditPwd2 = null;

	@ViewInject(R.id.password_old_parent)
	private View mParentPwdOld = null;

	@ViewInject(R.id.password1_parent)
	private View mParentPwd1 = null;

	@ViewInject(R.id.password2_parent)
	private View mParentPwd2 = null;

	@ViewInject(R.id.prompt)
	private TextView mTextPrompt = null;

	@ViewInject(R.id.commit)
	private Button mBtnCommit = null;

	/**
	 * Fields that hideInputMethod() scans for the focused one; filled in onCreate after injection.
	 */
	private ArrayList<EditTextWithFocus> mEditList = new ArrayList<EditTextWithFocus>();

	private String mMobile = "";
	
	/**
	 * Trimmed new password that passed validation and is handed to the task.
	 */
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
		setContentView(R.layout.change_password);

		// 接收参数
		mMobile = getIntent().getStringExtra(MOBILE);
		// Returning before ViewUtils.inject means no view is touched while the activity closes for
		// a missing extra.
		if (TextUtils.isEmpty(mMobile)) {
			Log.e(TAG, "params error, mMobile = " + mMobile);
			finish();
			return;
		}

		// Must run before the field calls below, which would otherwise act on the null defaults.
		ViewUtils.inject(this); // 注入view和事件
		mEditPwdOld.setViewParent(mParentPwdOld);
		mEditPwd1.setViewParent(mParentPwd1);
		mEditPwd2.setViewParent(mParentPwd2);

		mEditList.add(mEditPwdOld);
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
				// Returning false leaves the touch unconsumed, so the event still reaches other
				// handling.
				return false;
			}
		});
	}

	private void hideInputMethod() {
		View view = null;
		// Only a field that currently has focus is cleared and has its keyboard hidden; with focus
		// in mEditPwd1, the other two are skipped.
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
		// Reports the change as abandoned to the caller before closing.
		setResult(RESULT_CANCELED);
		finish();
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			hideInputMethod();
			switch (v.getId()) {
			case R.id.commit:
				String pwdOld = "";
				String pwd1 = "";
				String pwd2 = "";

				// Disabled fields mean a request is already running, because they are disabled
				// just before the task starts and re-enabled in done. A second tap therefore only
				// reshows the progress dialog and does not send another request.
				if (!mEditPwd1.isEnabled()) {
					if (mDialogProgress == null) {
						mDialogProgress = DialogProgress.create(
								ActivityChangePassword.this,
								"", true, true, null);
					}

					if (!mDialogProgress.isShowing()) {
						mDialogProgress.show();
					}
					break;
				}

				// 参数校验
				pwdOld = mEditPwdOld.getText().toString().trim();
				pwd1 = mEditPwd1.getText().toString().trim();
				pwd2 = mEditPwd2.getText().toString().trim();
				// Checks run in order and stop at the first failure: empty field, then mismatch,
				// then length. For example, old "abc" with new "abcdefg" twice passes the first
				// two and fails at length, since 3 < 6.
				if (TextUtils.isEmpty(pwdOld) || TextUtils.isEmpty(pwd1)
						|| TextUtils.isEmpty(pwd2)) {
					mTextPrompt
							.setText(R.string.brarefen_user_error_input_null);
					break;
				}
				if (!pwd1.equals(pwd2)) {
					mTextPrompt
							.setText(R.string.brarefen_user_pwd_not_equal);
					break;
				}
				// The 6-character minimum also applies to the old password; pwd2 needs no check
				// because it already equals pwd1.
				if (pwdOld.length() < 6 || pwd1.length() < 6) {
					mTextPrompt
							.setText(R.string.brarefen_user_error_pwd_short);
					break;
				}

				mPwd = pwd1;

				// Disabling marks the request as pending for the check above; done re-enables the
				// fields.
				mEditPwdOld.setEnabled(false);
				mEditPwd1.setEnabled(false);
				mEditPwd2.setEnabled(false);

				if (mDialogProgress == null) {
					mDialogProgress = DialogProgress.create(
							ActivityChangePassword.this, "",
							true, true, null);
				}

				if (!mDialogProgress.isShowing()) {
					mDialogProgress.show();
				}

				// A gray background shows the button as busy until done restores the green one.
				mBtnCommit
						.setBackgroundResource(R.drawable.bg_gray_corner);

				// 提交异步任务，修改密码
				mTask = new UserTask(mListener);
				mTask.type = 4; // 修改密码
				mTask.mobile = mMobile;
				mTask.pwdOld = pwdOld;
				mTask.pwdNew = mPwd;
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
			// After onDestroy the views and dialog must not be used, so a late response is
			// dropped.
			if (!mRunning) {
				return;
			}

			if (mDialogProgress.isShowing()) {
				mDialogProgress.dismiss();
			}

			// Message kept when the response is null or its status matches no case.
			int resId = R.string.brarefen_user_edit_pwd_fail;
			if (response != null) {
				switch (response.statusCode) {
				case 1: // 手机时间错误
					resId = R.string.brarefen_user_error_phonetime;
					break;
					
				case Response.ERROR_UNKNOWN: // 未知错误
					resId = R.string.brarefen_user_error_unknown;
					break;

				case Response.ERROR_NET: // 网络错误
					resId = R.string.brarefen_user_error_net;
					break;

				case Response.CHANGE_PASSWORD_OLD_ERROR: // 旧密码错误
					resId = R.string.brarefen_user_edit_pwd_fail_old;
					break;

				case Response.CHANGE_PASSWORD_LENGTH: // 密码太短
					resId = R.string.brarefen_user_edit_pwd_fail_short;
					break;

				case 43: // 接口错误
					resId = R.string.brarefen_user_edit_pwd_fail_interface;
					break;

				case Response.CHANGE_PASSWORD_FAIL: // 修改失败
					resId = R.string.brarefen_user_edit_pwd_fail;
					break;

				// On success the saved name and password are blanked and the user info deleted, so
				// the old credentials are not kept locally.
				case Response.CHANGE_PASSWORD_SUCCESS: // 修改成功
					// 清空Parameter中保存的用户名和密码
					Parameter.setName("");
					Parameter.setPassword("");
					com.telnozo.sdk.fuyao.UserManager.getManager().deleteUserInfo();

					// 提示成功
					SWToast.getToast().toast(
							R.string.brarefen_user_edit_pwd_success,
							Toast.LENGTH_SHORT);
					// -1 means no prompt text is set below.
					resId = -1;

					// 返回成功结果
					setResult(RESULT_OK);
					finish();
					break;

				default:
					break;
				}
			}

			if (resId != -1) {
				mTextPrompt.setText(resId);
			}

			// Runs for every delivered response, including success after finish() has been called.
			mEditPwdOld.setEnabled(true);
			mEditPwd1.setEnabled(true);
			mEditPwd2.setEnabled(true);
			
			mBtnCommit.setBackgroundResource(R.drawable.bg_green_corner);
		}
	};

	@Override
	protected void onDestroy() {
		// Set before dismissing the dialog so any callback arriving later returns early.
		mRunning = false;
		if (mDialogProgress != null && mDialogProgress.isShowing()) {
			mDialogProgress.dismiss();
		}
		super.onDestroy();
	}
}
