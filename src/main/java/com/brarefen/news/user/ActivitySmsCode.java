/*
 * Collects a mobile number, requests an SMS verification code for it in the background, and then
 * passes the number and the typed code to the register, change-password or find-password screen
 * picked by the TARGET extra. While the protocol line is visible, the commit button requests a
 * code. mListener handles the reply and, on success, starts a one-second Timer. Its MyTimerTask
 * posts MSG_TIME_CHECK to MyHandler, which counts down the 60-second resend window on the main
 * thread. changeShow switches between the phone-entry state and the code-entry state. mRunning is
 * cleared in exit and onDestroy, and it stops late replies and timer ticks from touching the
 * views.
 */
package com.brarefen.news.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.base.util.ActivityBase;
import com.brarefen.news.discuz.Response;
import com.brarefen.news.discuz.UserAsyncTaskDoneListener;
import com.brarefen.news.discuz.UserTask;
import com.brarefen.news.view.DialogProgress;
import com.brarefen.news.view.EditTextWithFocus;
import com.telnozo.quanzhou.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class ActivitySmsCode extends ActivityBase {

    private static final String TAG = "ActivitySmsCode";
    
    /**
     * The only message type: MyTimerTask sends it every second and MyHandler recomputes the
     * countdown on each one.
     */
    private static final int MSG_TIME_CHECK = 1;


    /** 传入填写界面的类型 */
    public static final String TARGET = "type";

    /** 焦点聚在控件上 */
    @ViewInject(R.id.edit_focus_all)
    private View mFocusAll = null;
    
    /** 标题 */
    @ViewInject(R.id.title)
    private TextView mTextTitle = null;

    /** 手机号 */
    @ViewInject(R.id.mobile)
    private EditTextWithFocus mEditMobile = null;

    /** 验证码 */
    @ViewInject(R.id.smscode)
    private EditTextWithFocus mEditSmsCode = null;

    /**
     * Passed to mEditMobile.setViewParent in onCreate.
     */
    @ViewInject(R.id.mobile_parent)
    private View mParentMobile = null;

    /**
     * Whether this line is visible decides what the commit button does: request a code while it
     * shows, or submit the typed code once it is gone.
     */
    @ViewInject(R.id.protocol_line)
    private View mViewProtocolLine = null;

    /** 注册协议 */
    @ViewInject(R.id.agree)
    private CheckBox mCkbArgee = null;

    /** 注册协议 */
    @ViewInject(R.id.protocol)
    private TextView mTextProtocol = null;

    /** 提示信息 */
    @ViewInject(R.id.prompt)
    private TextView mTextPrompt = null;

    /** 根据类型显示 */
    @ViewInject(R.id.smscode_retry_line)
    private View mViewRetryLine = null;

    /** 没收到验证码 */
    @ViewInject(R.id.smscode_no_get)
    private TextView mTextNoGet = null;

    /** 重新获取验证码 */
    @ViewInject(R.id.smscode_retry)
    private TextView mTextRetry = null;

    /**
     * Shows the seconds left before a resend. It is set to "60" on a successful send, updated by
     * MyHandler and hidden when the countdown runs out.
     */
    @ViewInject(R.id.smscode_retry_time1)
    private TextView mTextTime1 = null;

    @ViewInject(R.id.smscode_retry_time2)
    private TextView mTextTime2 = null;

    /** 提交按钮 */
    @ViewInject(R.id.commit)
    private Button mBtnCommit = null;

    /**
     * The fields that hideInputMethod checks for focus. They are added in onCreate, so the list is
     * empty before that.
     */
    private ArrayList<EditTextWithFocus> mEditList = new ArrayList<EditTextWithFocus>();
    /** 区分注册、修改密码和找回密码 */
    private int mTarget = 0;

    /** 手机号 */
    private String mMobile = "";

    /** 验证码 */
    private String mSmsCode = "";
    
    /** 验证码发送utc毫秒 */
    private long mReceiveSmsCodeUtcMs = 0;

    /** 多线程中使用 */
    private MyHandler mHandler = new MyHandler(this);
    /**
     * A new task is made for every request and is not reused.
     */
    private UserTask mTask = null;
    /**
     * Created lazily in getSmsCode, the only place a task is started, so it already exists when
     * mListener checks isShowing.
     */
    private DialogProgress mDialogProgress = null;
    /** 是否继续运行 */
    private boolean mRunning = true;

    /**
     * The countdown task for the latest successful send. It is cancelled when changeShow returns
     * to phone entry or when MyHandler sees the window expire.
     */
    private MyTimerTask mTimerTask = null;

    /** 点击事件监听 */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Runs first, so every handled click also dismisses the soft keyboard.
            hideInputMethod();
            switch (view.getId()) {
            case R.id.protocol_line:
                // Tapping anywhere on the protocol line flips the checkbox, not just tapping the
                // box itself.
                mCkbArgee.setChecked(! mCkbArgee.isChecked());
                break;
            case R.id.smscode_no_get:
            // Both links resend the code. getSmsCode itself refuses a resend for the same number
            // within 60 seconds.
            case R.id.smscode_retry:
                mTextPrompt.setText("");
                getSmsCode();
                break;
            case R.id.commit:
                mTextPrompt.setText("");
                // Protocol line visible means phone-entry state: here the button requests a code,
                // but only after the agreement box is ticked.
                if (mViewProtocolLine.getVisibility() == View.VISIBLE) {
                    if (!mCkbArgee.isChecked()) {
                        mTextPrompt.setText(R.string.brarefen_agree_not);
                    } else {
                        getSmsCode();
                    }
                } else {
                    // Code-entry state: the only check made here is that the code is not empty.
                    if (commitSmsCode()) {
                        mViewRetryLine.setVisibility(View.GONE);
                        Intent intent = new Intent();
                        // Targets 2, 4 and 5 match the titles set in onCreate. Change password (4)
                        // receives only the mobile number, while the other two also receive the
                        // code.
                        switch (mTarget) {
                        case 2:
                            intent.setClass(ActivitySmsCode.this,
                                    ActivityRegister.class);
                            intent.putExtra("mobile", mMobile);
                            intent.putExtra("smscode", mSmsCode);
                            break;
                        case 4:
                            intent.setClass(ActivitySmsCode.this,
                                    ActivityChangePassword.class);
                            intent.putExtra(ActivityChangePassword.MOBILE, mMobile);
                            break;
                        case 5:
                            intent.setClass(ActivitySmsCode.this,
                                    ActivityFindPassword.class);
                            intent.putExtra("mobile", mMobile);
                            intent.putExtra("smscode", mSmsCode);
                        default:
                            break;
                        }
                        ActivitySmsCode.this.startActivity(intent);
                        overridePendingTransition(R.animator.slide_in_right,
                                R.animator.slide_out_left);
                        // Clears mRunning, so a reply or timer tick arriving after the screen
                        // starts closing is ignored.
                        exit();
                    } else {
                        // Reached only when the code field is empty or whitespace.
                        mTextPrompt.setText(R.string.brarefen_user_register_fail_sms);
                    }
                }
                break;
            default:
                break;
            }
        }
    };

    // 定时器
    private Timer mTimer = new Timer();

    /** 获取验证码 */
    private UserAsyncTaskDoneListener mListener = new UserAsyncTaskDoneListener() {

        @Override
        public void done(Response response) {
            // The request can finish after exit or onDestroy. In that case the reply is dropped
            // without touching any view.
            if (mRunning) {
                if (mDialogProgress.isShowing()) {
                    mDialogProgress.dismiss();
                }
                // getSmsCode stamped the request time. Clearing it makes its 60-second check pass
                // on any failure (now minus 0 is far above 60000 ms), so a failed send can be
                // retried at once.
                mReceiveSmsCodeUtcMs = 0;
                // Defaults to the unknown-error text. Success sets it to -1, meaning no prompt and
                // no re-enabling.
                int resId = R.string.brarefen_user_error_unknown;
                // Becomes false only for the limited and later replies. It changes only the button
                // background, not whether clicks are handled.
                boolean enableGet = true;
                if (response != null) {
                    switch (response.statusCode) {

                    case Response.ERROR_UNKNOWN:
                        break;
                    case Response.ERROR_NET:
                        resId = R.string.brarefen_user_error_net;
                        break;
                    case 1:
                        resId = R.string.brarefen_user_error_phonetime;
                        break;
                    case Response.SMS_SUCCESS: // 获取验证码成功（验证码只发到手机上）
                        resId = -1;
                        // The timestamp is taken again on arrival, so the countdown runs from the
                        // reply rather than from the request. The first tick comes after one
                        // second and later ticks every second after that.
                        mReceiveSmsCodeUtcMs = System.currentTimeMillis();
                        mTextTime1.setText("60");
                        mTimerTask = new MyTimerTask();
                        mTimer.schedule(mTimerTask, 1000, 1000);
                        // Moves to code entry: the code field shows, the button turns green and
                        // the mobile field stays locked.
                        changeShow(false, false);
                        break;
                    case Response.SMS_FAIL_LIMITED:
                        enableGet = false;
                        resId = R.string.brarefen_user_smscode_fail_times;
                        break;
                    case Response.SMS_FAIL_LATER:
                        enableGet = false;
                        resId = R.string.brarefen_user_smscode_fail_later;
                        break;
                    case 12:
                        resId = R.string.brarefen_user_check_style;
                        break;
                    case Response.SMS_FAIL_INTERFACE:
                        resId = R.string.brarefen_user_smscode_fail_interface;
                        break;
                    case Response.SMS_FAIL_INTERFACE2:
                        resId = R.string.brarefen_user_smscode_fail_interface2;
                        break;
                    default:
                        break;
                    }
                }
                if (resId != -1) {
                    mTextPrompt.setText(resId);
                    // getSmsCode locked the mobile field. It is unlocked on every failure so the
                    // number can be corrected.
                    mEditMobile.setEnabled(true);
                    if (enableGet) {
                        mBtnCommit.setBackgroundResource(R.drawable.bg_green_corner);
                    } else {
                        mBtnCommit.setBackgroundResource(R.drawable.bg_gray_corner);
                    }
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.smscode);
        ViewUtils.inject(this);

        // With no TARGET extra, the screen behaves as registration (2).
        mTarget = getIntent().getIntExtra(TARGET, 2);

        switch (mTarget) {
        case 2:
            mTextTitle.setText(R.string.brarefen_register);
            break;
        case 4:
            mTextTitle.setText(R.string.brarefen_change_password);
            break;
        case 5:
            mTextTitle.setText(R.string.brarefen_find_password);
            break;
        default:
            break;
        }

        mEditMobile.setViewParent(mParentMobile);
        mEditSmsCode.setViewParent(mEditSmsCode);

        mEditList.add(mEditMobile);
        mEditList.add(mEditSmsCode);

        // All four clickable views share one listener, which dispatches on the view id.
        mBtnCommit.setOnClickListener(mOnClickListener);
        mTextNoGet.setOnClickListener(mOnClickListener);
        mTextRetry.setOnClickListener(mOnClickListener);
        mViewProtocolLine.setOnClickListener(mOnClickListener);
        // 默认最上面的容器获取焦点
        mFocusAll.setFocusable(true);
        // The top container can take focus in touch mode, so no edit field has to hold focus while
        // the screen starts up.
        mFocusAll.setFocusableInTouchMode(true);
        mFocusAll.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    hideInputMethod();
                }
                // Returning false leaves the touch unconsumed, so it still reaches normal handling
                // after the keyboard is hidden.
                return false;
            }
        });
        mCkbArgee.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                hideInputMethod();
            }
        });
        mTextTime1.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mTextRetry.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        mEditSmsCode.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Does nothing while mSmsCode is empty, which is always the case until
                // commitSmsCode stores a value. Example: with mSmsCode "123456", typing "12345"
                // turns the button gray and "123456" turns it green.
                if (!TextUtils.isEmpty(mSmsCode)) {
                    String code = s.toString().trim();
                    if (code.length() >= mSmsCode.length()) {
                        mBtnCommit.setBackgroundResource(R.drawable.bg_green_corner);
                    } else {
                        mBtnCommit.setBackgroundResource(R.drawable.bg_gray_corner);
                    }
                }
            }
        });
    }

    /** 获取验证码 */
    private void getSmsCode() {
        String mobile = mEditMobile.getText().toString().trim();
        if (TextUtils.isEmpty(mobile)) {
            mTextPrompt.setText(R.string.brarefen_user_error_input_null);
        } else if (mobile.length() < 11) {
            mTextPrompt.setText(R.string.brarefen_user_error_mobile_short);
        } else {
            // 判断是否是之前输入的手机号
            boolean isMobileSame = mobile.equals(mMobile);
            // 判断是否超过60秒
            long costSec = System.currentTimeMillis() - mReceiveSmsCodeUtcMs;
            boolean isExist60Sec = costSec <= 60*1000;
            // Example: the same number requested 30 s ago gives 30000 ≤ 60000, so the request is
            // refused. A different number is always sent, whatever the time.
            if (isMobileSame && isExist60Sec) {
                mTextPrompt.setText(R.string.brarefen_user_smscode_fail_later);
            } else { // 与之前的手机号不一样 或者超过60秒需要重新要
                // Remembered so the next request can be compared against it.
                mMobile = mobile;
                // Locked while the request is pending. mListener unlocks it on failure, and
                // changeShow(true, …) unlocks it on going back.
                mEditMobile.setEnabled(false);
                if (mDialogProgress == null) {
                    mDialogProgress = DialogProgress.create(this, "", true, true, null);
                }
                if (! mDialogProgress.isShowing()) {
                    mDialogProgress.show();
                }
                // Gray button and gray retry text signal that a request is in flight.
                mBtnCommit.setBackgroundResource(R.drawable.bg_gray_corner);
                mTextRetry.setTextColor(getResources().getColor(
                        R.color.brarefen_text_gray));
    
                mTask = new UserTask(mListener);
                mTask.type = 8;
                // Stamped before execution, so a second tap within 60 s is refused even before a
                // reply arrives. mListener then resets or restamps it.
                mReceiveSmsCodeUtcMs = System.currentTimeMillis();
                mTask.mobile = mMobile;
                mTask.execute("");
            }
        }
    }

    /** 提交验证码去做下一步操作或者提交修改；验证码由服务器在注册、找回密码时校验 */
    private boolean commitSmsCode() {
        // Stored in the field so the click handler can put it into the Intent extras.
        mSmsCode = mEditSmsCode.getText().toString().trim();
        return !TextUtils.isEmpty(mSmsCode);
    }

    /** 隐藏输入法 */
    private void hideInputMethod() {
        for(EditTextWithFocus edit : mEditList) {
            // Only a field that currently has focus is cleared and has its keyboard hidden.
            if (edit != null && edit.hasFocus()) {
                edit.clearFocus();
                hideInputMethod(edit);
            }
        }
    }

    private void hideInputMethod(View view) {
        InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the field's window token, so the view must still be attached to a window.
        manager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    protected void onDestroy() {
        // Cleared before the Timer is cancelled, so any tick already in the message queue is
        // ignored by MyHandler.
        mRunning = false;
        mTimer.cancel();
        super.onDestroy();
    }

    /** 重试界面与注册界面转化 */
    private void changeShow(boolean protocolToShow, boolean gray) {
        // With protocolToShow true, goes back to phone entry: the mobile field becomes editable,
        // the red request button and protocol line show, the code field is emptied and hidden, and
        // the countdown stops. With false, goes to code entry: gray hides the code field, and
        // green shows it empty with a submit label.
        mTextPrompt.setText("");
        mEditMobile.setEnabled(protocolToShow);
        if (protocolToShow) {// 注册协议界面
            mViewProtocolLine.setVisibility(View.VISIBLE);
            mViewRetryLine.setVisibility(View.GONE);
            mBtnCommit.setBackgroundResource(R.drawable.bg_red_corner);
            mBtnCommit.setText(R.string.brarefen_register_smscode);
            mEditSmsCode.setText("");
            mEditSmsCode.setVisibility(View.GONE);
            
            if (mTimerTask != null) {
                mTimerTask.cancel();
            }
        } else { // 验证码界面
            if (gray) { // 灰色
                mBtnCommit.setBackgroundResource(R.drawable.bg_gray_corner);
                mBtnCommit.setText(R.string.brarefen_register_smscode);
                mEditSmsCode.setText("");
                mEditSmsCode.setVisibility(View.GONE);
            } else { // 绿色
                mBtnCommit.setBackgroundResource(R.drawable.bg_green_corner);
                mBtnCommit.setText(R.string.brarefen_edit_code_commit);
                mEditSmsCode.setText("");
                mEditSmsCode.setVisibility(View.VISIBLE);
            }
            
            mViewProtocolLine.setVisibility(View.GONE);
            mViewRetryLine.setVisibility(View.VISIBLE);
            
            // Shows the countdown labels again, because MyHandler hides them once an earlier
            // countdown ends.
            mTextTime1.setVisibility(View.VISIBLE);
            mTextTime2.setVisibility(View.VISIBLE);
        }
    }

    private void exit() {
        mRunning = false;
        finish();
    }

    @Override
    public void onBackPressed() {
        // From code entry, Back returns to phone entry instead of closing the screen.
        if (mViewRetryLine.getVisibility() == View.VISIBLE) { // 从输入验证码界面回到输入手机号界面
            changeShow(true, false);
        } else {
            if (mTimer != null) {
                // Cancelling and purging the Timer and clearing queued handler messages stops
                // countdown ticks before the screen finishes.
                mTimer.cancel();
                mTimer.purge();
            }
            mHandler.removeCallbacksAndMessages(null);
            exit();
        }
    }

    /**
     * Static, and holds the activity only through a WeakReference, so queued messages do not keep
     * a finished activity reachable.
     */
    private static class MyHandler extends Handler {

        private final WeakReference<ActivitySmsCode> mActivity;

        public MyHandler(ActivitySmsCode activity) {
            mActivity = new WeakReference<ActivitySmsCode>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                // Handles nothing once the activity has been collected or mRunning is false.
                if (mActivity.get() != null && mActivity.get().mRunning) {
                    switch (msg.what) {
                    case MSG_TIME_CHECK: // 更新获取时间
                        // Example: sent 12.5 s ago gives 60 − 12 = 48, shown as "48". From 60 s up
                        // to 61 s it shows "0". After 61 s the result is −1, which is clamped to
                        // 0.
                        long sec = 60 - ((System.currentTimeMillis() - mActivity.get().mReceiveSmsCodeUtcMs)/1000);
                        if (sec < 0) {
                            sec = 0;
                            // On expiry, hides both countdown labels, stops the task and colours
                            // the retry link blue so it reads as available again.
                            mActivity.get().mTextTime1.setVisibility(View.GONE);
                            mActivity.get().mTextTime2.setVisibility(View.GONE);
                            if (mActivity.get().mTimerTask != null) {
                                mActivity.get().mTimerTask.cancel();
                            }
                            mActivity.get().mTextRetry.setTextColor(mActivity.get().getResources().
                                    getColor(R.color.brarefen_text_blue_retry));
                        } else if (sec > 60) {
                            // A timestamp later than the current clock would give more than 60, so
                            // the display is capped.
                            sec = 60;
                        }
                        String text = sec +"";
                        mActivity.get().mTextTime1.setText(text);
                        break;
                    default:
                        break;
                    }
                }
            } catch (Exception e) {
            }
        }

    }

    /**
     * Runs on the Timer's own thread, so it only posts a message and leaves all view updates to
     * MyHandler on the main thread.
     */
    private class MyTimerTask extends TimerTask {

        @Override
        public void run() {
            if (mRunning) {
                mHandler.sendEmptyMessage(MSG_TIME_CHECK);
            }
        }
    }
}
