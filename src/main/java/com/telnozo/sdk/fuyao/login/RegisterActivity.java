/*
 * Registers a new account from a phone number, an SMS verification code, a password and an
 * optional username, then stores the returned user and closes. SMSSDK handles the verification
 * request, and eh relays its events through handler to the UI thread. A single countdown thread
 * ticks countHandler once a second to relabel the code button and later re-enable it. Registration
 * runs on an executor and reports back through doRegisterDone on the main looper. The SDK handler
 * registered in onCreate is unregistered in onDestroy.
 */
package com.telnozo.sdk.fuyao.login;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.telnozo.quanzhou.R;
import com.telnozo.sdk.fuyao.AppUtil;
import com.telnozo.sdk.fuyao.UserManager;
import com.telnozo.sdk.fuyao.UserUtil;
import com.telnozo.view.fuyao.ProgressHUD;
import com.telnozo.view.fuyao.UserInfo;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {
    protected static final String TAG = RegisterActivity.class.getSimpleName();
    private Button registerandlogin, getyzm;
    private EditText telephone, yzm, pwd, repwd, et_username, et_pwd_confirm;
    /**
     * Checked by the registration task; when true, both the server call and doRegisterDone are
     * skipped.
     */
    protected boolean mExit;
    /**
     * SMSSDK calls afterEvent from its own thread, so the event, result code and payload are
     * packed into a Message as arg1, arg2 and obj and processed by handler.
     */
    EventHandler eh = new EventHandler() {

        @Override
        public void afterEvent(int event, int result, Object data) {
            Message msg = new Message();
            msg.arg1 = event;
            msg.arg2 = result;
            msg.obj = data;
            handler.sendMessage(msg);
        }
    };

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_register);
        initTitle();
        initViews();
        initSMSSDK();

    }

    private void initSMSSDK() {
        SMSSDK.initSDK(this, "YOUR_SMSSDK_APP_KEY", "YOUR_SMSSDK_APP_SECRET");
        SMSSDK.registerEventHandler(eh);
    }

    @Override
    protected void onDestroy() {
        // Paired with registerEventHandler in initSMSSDK; without it the SDK keeps a reference to
        // eh after the activity is gone.
        SMSSDK.unregisterEventHandler(eh);
        super.onDestroy();
    }

    /** 页面初始化 */
    private void initViews() {
        CheckBox check = (CheckBox) findViewById(R.id.checkBox1);
        registerandlogin = (Button) findViewById(R.id.registerandlogin);
        registerandlogin.setOnClickListener(this);
        getyzm = (Button) findViewById(R.id.getyzm);
        getyzm.setOnClickListener(this);
        // The register button follows the checkbox: enabled when it is checked, disabled when it
        // is unchecked.
        check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                if (isChecked) {
                    registerandlogin.setEnabled(true);
                } else {
                    registerandlogin.setEnabled(false);
                }
            }
        });
        telephone = (EditText) findViewById(R.id.telephone);
        yzm = (EditText) findViewById(R.id.yzm);
        pwd = (EditText) findViewById(R.id.pwd);
        repwd = (EditText) findViewById(R.id.repwd);
        TextView use_privacy = (TextView) findViewById(R.id.use_privacy);
        use_privacy.setOnClickListener(this);

        et_username = (EditText) findViewById(R.id.et_username);
        et_pwd_confirm = (EditText) findViewById(R.id.et_pwd_confirm);
    }

    /** 初始化title */
    private void initTitle() {
        TextView tv_back = (TextView) findViewById(R.id.tv_back);
        tv_back.setText(R.string.st_back);
        tv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                RegisterActivity.this.onBackPressed();
            }

        });
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(R.string.st_register_registerandlogin);
    }

    /** 获取验证码 */
    private void getVerification() {
        // The empty check uses the raw text, while the number sent to the SDK is trimmed.
        if ("".equals(telephone.getText().toString())) {
            Toast.makeText(mContext, getString(R.string.st_login_hint_telephone), Toast.LENGTH_SHORT).show();
        } else {

            // Accepts exactly 11 digits that begin with 1: "12345678901" passes, while
            // "1234567890" (10 digits) or text with a leading space fails.
            String regExp = "^1\\d{10}$";
            Pattern p = Pattern.compile(regExp);
            Matcher m = p.matcher(telephone.getText().toString());
            if (!m.find()) {
                Toast.makeText(mContext, getString(R.string.st_login_hint_telephone_format_error), Toast.LENGTH_SHORT).show();
            } else {

                _pdPUD = ProgressHUD.show(mContext, getString(R.string.st_login_register_load_verify), true, true, null);

                // countHandler then shows 60, 59 … 1, and on the tick after count reaches 0 it
                // restores the reload label and enables the button, about 61 seconds later.
                count = 60;
                // 开始计时（计时线程只有一个，再次获取时只重置count）
                if (countThread == null) {
                    countThread = new Thread(new ThreadShow());
                    countThread.start();
                }
                // Stays disabled until countHandler re-enables it when count runs out, which
                // blocks repeated requests.
                getyzm.setEnabled(false);
                SMSSDK.getVerificationCode("86", telephone.getText().toString().trim());
                AppUtil.colseKeyboard(mContext, telephone);
            }

        }
    }

    @Override
    public void onClick(final View v) {

        switch (v.getId()) {
            case R.id.getyzm:// 获取验证
                // Requests a code only while the countdown has not disabled the button.
                if (getyzm.isEnabled()) {
                    getVerification();
                }

                break;


            case R.id.registerandlogin:// 注册并登录
                preRegister();
                break;


            default:
                break;
        }

    }

    /** 注册前置动作 */
    private void preRegister() {

        // Checks run in order and stop at the first failure: phone, verification code, password,
        // then a match with et_pwd_confirm. The username is not checked and may be empty.
        String tel = telephone.getText().toString().trim();
        String verifyCode = yzm.getText().toString();
        String password = pwd.getText().toString();
        String userName = et_username.getText().toString();
        String rePwd = et_pwd_confirm.getText().toString();
        if ("".equals(tel)) {
            Toast.makeText(mContext, getString(R.string.st_text11), Toast.LENGTH_SHORT).show();
            return;
        }
        if ("".equals(verifyCode)) {
            Toast.makeText(mContext, getString(R.string.st_text12), Toast.LENGTH_SHORT).show();
            return;
        }
        if ("".equals(password)) {
            Toast.makeText(mContext, getString(R.string.st_text14), Toast.LENGTH_SHORT).show();
            return;
        }
        if (!password.equals(rePwd)) {
            Toast.makeText(mContext, getString(R.string.st_text13), Toast.LENGTH_SHORT).show();
            return;
        }
        registerAndLogin(tel, verifyCode, password, userName);
    }

    /**
     * 注册、登录<br>
     * 注册成功、登录登录
     */
    private void registerAndLogin(final String telephone, final String verify, final String password, final String username) {
        ExecutorService executorService = Executors.newCachedThreadPool();
        executorService.execute(new Runnable() {
            public void run() {
                if (!mExit) {
                    // Arguments go in the order telephone, password, verify, username, which
                    // differs from this method's own parameter order.
                    UserInfo userInfo = UserUtil.registerAndLogin(telephone, password, verify, username);
                    Log.i(TAG, "registerAndLogin " + userInfo);
                    doRegisterDone(userInfo);
                }
            }
        });
    }

    /**
     * 注册并登陆结果处理 <br>
     * 提示信息,成功时更新用户信息并关闭界面
     */
    protected void doRegisterDone(final UserInfo userInfo) {
        // Posts to the main looper because the registration result arrives on the executor thread.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // null,表示注册失败
                if (userInfo == null) {
                    Toast.makeText(mContext, R.string.st_text2013, Toast.LENGTH_SHORT).show();
                } else if (!userInfo.result) {
                    Toast.makeText(mContext, userInfo.message, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mContext, R.string.brarefen_user_register_success, Toast.LENGTH_SHORT).show();
                    Log.i(TAG, "regis,updateUserInfo,userInfo = " + userInfo);
                    UserManager.getManager().updateUserInfo(userInfo);
                    RegisterActivity.this.finish();
                }
            }
        });

    }

    /**
     * Seconds left before a new code can be requested; countHandler reads and decrements it on the
     * UI thread, and getVerification resets it.
     */
    int count = 60;
    private Thread countThread;
    /**
     * Each what=1 tick shows the current count and then decrements it. Once count is 0 or less,
     * every later tick shows the reload text and enables the button again.
     */
    public Handler countHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                if (count <= 0) {
                    getyzm.setText(getString(R.string.st_login_register_reload_verify));
                    getyzm.setEnabled(true);
                } else {
                    getyzm.setText(getString(R.string.st_login_register_reload_verify_release, Integer.toString(count--)));
                }
            }
        }
    };

    /**
     * Processes relayed SMSSDK events on the UI thread. It closes the overlay opened by
     * getVerification for every event and treats data as a Throwable for any result other than
     * RESULT_COMPLETE.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            int event = msg.arg1;
            int result = msg.arg2;
            Object data = msg.obj;
            Log.e("event", "event=" + event);
            if (_pdPUD != null) {
                _pdPUD.dismiss();
            }
            if (result == SMSSDK.RESULT_COMPLETE) {
                if (event == 3) {// 提交验证码成功
                    Toast.makeText(getApplicationContext(), "提交验证码成功", Toast.LENGTH_SHORT).show();
                } else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                    Toast.makeText(getApplicationContext(), "验证码已经发送", Toast.LENGTH_SHORT).show();
                } else if (event == 1) {// 返回支持发送验证码的国家列表
                    Toast.makeText(getApplicationContext(), "获取国家列表成功", Toast.LENGTH_SHORT).show();
                }
            } else {
                ((Throwable) data).printStackTrace();
                Toast.makeText(getApplicationContext(), R.string.brarefen_user_smscode_fail_interface, Toast.LENGTH_SHORT).show();
            }
        }
    };

    class ThreadShow implements Runnable {
        @Override
        public void run() {

            // Loops for the life of the activity, sending a tick and then sleeping one second; it
            // ends only when isFinishing is true at the check.
            while (true) {
                try {
                    if (!RegisterActivity.this.isFinishing()) {
                        Message msg = new Message();
                        msg.what = 1;
                        countHandler.sendMessage(msg);
                        Thread.sleep(1000);
                    } else {
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
