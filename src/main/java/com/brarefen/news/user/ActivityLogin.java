/*
 * Runs the login screen. A commit tap checks the mobile number and password, then starts a
 * UserTask, and mListener turns the task's Response into a prompt message. On success, mListener
 * stores the credentials in Parameter, signs in through UserManager and UserInfoManager, and opens
 * ActivityMain. mIsLogining keeps a second task from starting while one is running, and mRunning
 * stops late results from touching the screen after shutdown. onCreate also binds UpgradeService;
 * onDestroy, or a second back press within two seconds, releases it.
 */
package com.brarefen.news.user;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.base.upgrade.UpgradeAction;
import com.base.upgrade.UpgradeService;
import com.base.util.ActivityBase;
import com.base.util.SWToast;
import com.brarefen.news.discuz.Response;
import com.brarefen.news.discuz.UserAsyncTaskDoneListener;
import com.brarefen.news.discuz.UserTask;
import com.brarefen.news.view.DialogProgress;
import com.brarefen.news.view.EditTextWithFocus;
import com.telnozo.quanzhou.R;
import com.telnozo.sdk.fuyao.UserManager;
import com.telnozo.sdk.param.Parameter;
import com.telnozo.tmain.ActivityMain;
import com.telnozo.tmain.MyApplication;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

public class ActivityLogin extends ActivityBase {

	/**
	 * Intent extra read in onCreate; it defaults to true, and false opens ActivityMain right away
	 * while this activity stays below it.
	 */
	public static final String STAY = "stay";
	private static final String TAG = "ActivityLogin";
	
	@ViewInject(R.id.edit_focus_all) private View					mFocusAll = null;
	@ViewInject(R.id.mobile) private EditTextWithFocus				mEditMobile = null;
	@ViewInject(R.id.password) private EditTextWithFocus			mEditPwd = null;
	@ViewInject(R.id.mobile_parent) private View					mParentMobile = null;
	@ViewInject(R.id.password_parent) private View					mParentPwd = null;
	@ViewInject(R.id.prompt) private TextView						mTextPrompt = null;
	@ViewInject(R.id.forget) private TextView						mTextForget = null;
	@ViewInject(R.id.to_register) private TextView					mTextRegister = null;
	@ViewInject(R.id.commit) private Button							mBtnCommit = null;
	
	/**
	 * Holds both input fields so hideInputMethod can find whichever one has focus.
	 */
	private ArrayList<EditTextWithFocus> mEditList = new ArrayList<EditTextWithFocus>();

	/**
	 * Starts at 0, so the first back press is always more than 2000 ms after it and only shows the
	 * exit prompt.
	 */
	private long mLastBackUtcMs = 0;
	private String mMobile = "";
	private String mPwd = "";
	/**
	 * Set just before the task runs and cleared in mListener; while it is true, commit only
	 * re-shows the progress dialog.
	 */
	private boolean mIsLogining = false;
	private UserTask mTask = null;
	private DialogProgress mDialogProgress = null;
	/**
	 * Cleared by onDestroy and by the exiting back press, so mListener ignores a result that
	 * arrives after either one.
	 */
	private boolean mRunning = true;
	
	private ServiceConnection mServiceConnection = null;
	private UpgradeService mUpgradeService = null;

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			hideInputMethod();
			switch (v.getId()) {
			case R.id.commit:
				// A tap during a running login only brings back the progress dialog and never
				// starts a second UserTask.
				if (mIsLogining) {
					if (mDialogProgress == null) {
						mDialogProgress = DialogProgress.create(ActivityLogin.this, "", true,
								true, null);
					}

					if (!mDialogProgress.isShowing()) {
						mDialogProgress.show();
					}
				} else {
						mTextPrompt.setText("");
						mMobile = mEditMobile.getText().toString().trim();
						mPwd = mEditPwd.getText().toString().trim();

						// Checks run in order, and the first failure sets the prompt and breaks
						// out of the switch without starting a task; for example, the 10-character
						// mobile "1380013800" passes the empty check but stops at the length-11
						// check.
						if (TextUtils.isEmpty(mMobile) || TextUtils.isEmpty(mPwd)) {
							mTextPrompt.setText(R.string.brarefen_user_error_input_null);
							break;
						}
						
						if (mMobile.length() < 11) {
							mTextPrompt.setText(R.string.brarefen_user_error_mobile_short);
							break;
						}
						
						if (mPwd.length() < 6) {
							mTextPrompt.setText(R.string.brarefen_user_error_pwd_short);
							break;
						}
						
						if (mDialogProgress == null) {
							mDialogProgress = DialogProgress.create(ActivityLogin.this, "", true,
									true, null);
						}

						if (!mDialogProgress.isShowing()) {
							mDialogProgress.show();
						}

						// Both fields are disabled before execute so they can't change during the
						// request; mMobile and mPwd keep the values the listener later saves on
						// success.
						mTask = new UserTask(mListener);
						mTask.type = 1;
						mEditMobile.setEnabled(false);
						mEditPwd.setEnabled(false);
						mIsLogining = true;
						mTask.mobile = mMobile;
						mTask.password = mPwd;
						mTask.execute("");
				}			
				break;
				
			case R.id.to_register:
				// The register and forget links open the same ActivitySmsCode and differ only in
				// the "type" extra, 2 or 5.
				Intent toSms = new Intent(ActivityLogin.this, ActivitySmsCode.class);
				toSms.putExtra("type", 2);
				startActivity(toSms);
				overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
				break;
				
			case R.id.forget:
				Intent toForget = new Intent(ActivityLogin.this, ActivitySmsCode.class);
				toForget.putExtra("type", 5);
				startActivity(toForget);
				overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
				break;
				
			default:
				break;
			}
		}

	};

	private UserAsyncTaskDoneListener mListener = new UserAsyncTaskDoneListener() {

		@Override
		public void done(Response response) {
			if (mRunning) {
				// The dialog is never null here, because commit always creates it before starting
				// the task.
				if (mDialogProgress.isShowing())
					mDialogProgress.dismiss();
	
				// This fallback stays when the response is null or its statusCode matches no case.
				int info = R.string.brarefen_user_login_fail;
				if (response != null) {
					switch (response.statusCode) {
					case Response.ERROR_UNKNOWN: 	// 未知错误
						info = R.string.brarefen_user_error_unknown;
						break;
					case Response.ERROR_NET:
						info = R.string.brarefen_user_error_net;
						break;
					case 1:
						info = R.string.brarefen_user_error_phonetime;
						break;
					case Response.LOGIN_FAIL_MOBILE:
						info = R.string.brarefen_user_login_fail_phone;
						break;
					case 12: 	// 手机号或密码格式错误
						info = R.string.brarefen_user_check_style;
						break;
					case Response.LOGIN_SUCCESS: 	// 登录成功
						// -1 marks success, so no prompt text is set below.
						info = -1;
						
						// Saves the values captured at commit time, not the current field text.
						Parameter.setMobile(mMobile);
						Parameter.setPassword(mPwd);
						Parameter.save();
						// the same user in the account system, and the profile for Parameter
						UserManager.getManager().signIn(mMobile, mPwd);
						UserInfoManager.getInstance().refresh();
						
						SWToast.getToast().toast(R.string.brarefen_user_login_success, Toast.LENGTH_SHORT);
						
						Intent to = new Intent(ActivityLogin.this, ActivityMain.class);
						startActivity(to);
						overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
						
						((MyApplication)getApplication()).userChange();
						
						break;
					case Response.LOGIN_FAIL_PASSWORD: 	// 登录失败	
						// Only the stored password is cleared; the stored mobile stays.
						info = R.string.brarefen_user_login_fail_pwd;
						
						// 用户密码错误
						Parameter.setPassword("");
						Parameter.save();
						
						break;
					}
				}
	
				if (-1 != info) {
					mTextPrompt.setText(info);
				}
				
				// Runs for every outcome, success included, because this activity isn't finished
				// after ActivityMain opens, and coming back must find editable fields.
				mIsLogining = false;
				mEditMobile.setEnabled(true);
				mEditPwd.setEnabled(true);
			}
		}
		
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "onCreate");
		
		super.onCreate(savedInstanceState);

		setContentView(R.layout.login);
		// Fills every @ViewInject field, so it must follow setContentView and come before any of
		// those fields is used.
		ViewUtils.inject(this);

		mEditMobile.setViewParent(mParentMobile);
		mEditPwd.setViewParent(mParentPwd);
		mEditList.add(mEditMobile);
		mEditList.add(mEditPwd);

		mBtnCommit.setOnClickListener(mOnClickListener);
		mTextForget.setOnClickListener(mOnClickListener);
		mTextRegister.setOnClickListener(mOnClickListener);
		
		// 点击空白处隐藏键盘
		mFocusAll.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// 按下操作
					hideInputMethod();
				}
				// Returning false leaves the touch unconsumed, so it still reaches other handlers.
				return false;
			}
		});
		
		// 是否进主界面
		Intent intent = getIntent();
		boolean isStay = intent.getBooleanExtra(STAY, true);
		if (!isStay) {
			// 直接进入主界面
			Intent to = new Intent(this, ActivityMain.class);
			startActivity(to);
			overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
		}
		
		// 初始化升级服务
		initUpgrade();
	}
	
	private void initUpgrade() {
		Intent intent = new Intent(this, UpgradeService.class);
		// The request URL adds the terminal id, mac, hardware and software version to
		// Parameter.getUpgradeUrl() as query parameters.
		UpgradeAction action = new UpgradeAction(1001, Parameter.getUpgradeUrl()+"id="+Parameter.getTerminalId()
				+"&mac="+Parameter.getMac()+"&hard_ver="+Parameter.getHardVer()
				+"&soft_ver="+Parameter.getSoftVer(), false, false, 0);
		intent.putExtra("UpgradeAction", action);

		mServiceConnection = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {}
			
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				// mUpgradeService stays null until the binding connects, which is why both
				// shutdown paths check it before calling exit.
				mUpgradeService = ((UpgradeService.UpgradeBinder)service).getService();
			}
		};
		
		bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
	}
    
    @Override
    protected void onNewIntent(Intent intent) {
		Log.i(TAG, "onNewIntent");
		
    	// When the activity is reused with a new intent, it clears both the cached credentials and
    	// the visible fields.
    	mMobile = "";
    	mPwd = "";
    	mEditMobile.setText(mMobile);
    	mEditPwd.setText(mPwd);

    	super.onNewIntent(intent);
    }

	private void hideInputMethod() {
		// Only a field that has focus loses it and has its keyboard hidden.
		for (EditTextWithFocus view : mEditList) {
			if (null != view && view.hasFocus()) {
				view.clearFocus();
				hideInputMethod(view);
			}
		}
	}

	private void hideInputMethod(View view) {
		InputMethodManager inputMethod = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		inputMethod.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	@Override
	protected void onDestroy() {
		Log.i(TAG, "onDestroy");
		// Cleared first, so a login result arriving during teardown no longer touches the dialog
		// or fields.
		mRunning = false;
		
		// 销毁升级Service
		try {
			// exit is called only once the connection has delivered the service.
			if(mUpgradeService!=null) {
				mUpgradeService.exit();
			}
			// bound in onCreate, connected or not
			unbindService(mServiceConnection);
		} catch(Exception e) {
			e.printStackTrace();
		}
		mUpgradeService = null;
		
		if (mDialogProgress != null && mDialogProgress.isShowing()) {
			mDialogProgress.dismiss();
		}
		((MyApplication) getApplication()).removeActivity(this);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Example: last press at 0 and a press at 10000 give 10000 > 2000, so it prompts and
		// records 10000; a press at 11500 gives 1500, so the app exits.
		if (System.currentTimeMillis() - mLastBackUtcMs > 2000) {
			// 连按2次退出
			mLastBackUtcMs = System.currentTimeMillis();
			SWToast.getToast().toast(R.string.brarefen_exit_prompt, Toast.LENGTH_SHORT);
		} else {
			mRunning = false;
			
			// 销毁升级Service
			try {
				// On this path, unbinding happens only when the service has connected, and both
				// calls sit inside the catch.
				if(mUpgradeService!=null) {
					mUpgradeService.exit();
					unbindService(mServiceConnection);
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
			mUpgradeService = null;
			
			((MyApplication) getApplication()).exit();
		}
	}
	
}
