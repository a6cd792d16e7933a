/*
 * Drives sign-in by phone and password, by QQ, or by WeChat, and sends every path into one result
 * handler. Password login, the QQ callbacks and the WeChat broadcast receiver each call a UserUtil
 * method on a newly created executor. Each then hands the returned UserInfo to onLoginDone, which
 * moves back to the main thread. The progress overlay _pdPUD is shared: each flow shows it, and
 * whichever callback ends the flow dismisses it. WeChat replies arrive as a local broadcast that
 * is accepted only if its state matches the value generated for the latest request, so the
 * receiver is registered in onCreate and removed in onDestroy.
 */
package com.telnozo.sdk.fuyao.login;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.base.util.ActivityBase;
import com.telnozo.quanzhou.R;
import com.telnozo.sdk.fuyao.UserManager;
import com.telnozo.sdk.fuyao.UserUtil;
import com.telnozo.tmain.MyApplication;
import com.telnozo.view.fuyao.EventAction;
import com.telnozo.view.fuyao.ProgressHUD;
import com.telnozo.view.fuyao.SharedPreferencesUtils;
import com.telnozo.view.fuyao.UserInfo;
import com.tencent.connect.auth.QQToken;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import de.greenrobot.event.EventBus;

import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class LoginActivity extends ActivityBase implements View.OnClickListener {

    private static final String TAG = LoginActivity.class.getSimpleName();


    private static final int REQUEST_CODE_REGISTER = 1;
    private static final int REQUEST_CODE_FORGOT_PASSWORD = 2;
    /**
     * Read from the "isAuth" intent extra in onCreate; on a successful login it chooses between
     * sending the "user_auth_action" broadcast and calling enterMain.
     */
    boolean isAuth = false;
    /**
     * Saved credentials loaded from preferences in onCreate and used only to pre-fill the username
     * and password fields; null when nothing is stored.
     */
    protected UserInfo userInfo = null;
    public SharedPreferencesUtils sps;
    /**
     * The field initializer runs during construction, so this refers to the activity itself; all
     * toasts and the progress overlay use it.
     */
    protected Context mContext = this;
    /**
     * One reference shared by all login flows; each new show replaces it, so a dismiss always
     * targets the most recently shown overlay.
     */
    protected ProgressHUD _pdPUD;
    /**
     * Checked by the background login tasks before they call the server; when true, the task
     * returns without calling the server or onLoginDone.
     */
    protected boolean mExit;

    private EditText et_username, et_password;

    // 微信登陆
    private IWXAPI mWeixinAPI;
    // 腾讯QQ
    private Tencent mTencent;
    private UserReceiver userReceiver;
    // 微信授权请求的state，回调中需一致
    private String mWeixinState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_login);

        // Opens the "shake" preference store; the same instance stays in sps for later reads.
        sps = new SharedPreferencesUtils(getApplicationContext(), "shake");
        userInfo = sps.getObject("userinfo", UserInfo.class);

        // 将activity添加的管理类中
        MyApplication myapplication = (MyApplication) getApplication();
        // Registered with the application here and removed again in onDestroy; the two calls must
        // stay paired.
        myapplication.addActivity(this);

        isAuth = getIntent().getBooleanExtra("isAuth", false);
        initTitle();
        initViews();

        // The action name must equal the one the WeChat callback broadcasts; UserReceiver then
        // filters further on the type and state extras.
        IntentFilter intentFilter = new IntentFilter("user_receive_weixin_code");
        userReceiver = new UserReceiver();
        // 只收本应用内（WXEntryActivity）发出的广播
        LocalBroadcastManager.getInstance(this).registerReceiver(userReceiver, intentFilter);
    }

    /** 初始化title */
    private void initTitle() {
        TextView tv_back = (TextView) findViewById(R.id.back);
        tv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginActivity.this.finish();

            }

        });
        TextView tv_title = (TextView) findViewById(R.id.title);
        tv_title.setText(getString(R.string.brarefen_login));
        changeSubTitleColor(findViewById(R.id.title_bar));

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering mirrors the registration in onCreate, so the receiver does not outlive the
        // activity.
        if (userReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(userReceiver);
        }
        MyApplication myapplication = (MyApplication) getApplication();
        myapplication.removeActivity(this);
    }

    /** 初始化页面控件 */
    private void initViews() {
        et_username = (EditText) findViewById(R.id.et_username);
        et_password = (EditText) findViewById(R.id.et_password);

        TextView tv_forgot_pwd = (TextView) findViewById(R.id.tv_forgot_pwd);
        tv_forgot_pwd.setOnClickListener(this);

        Button bt_login = (Button) findViewById(R.id.bt_login);
        bt_login.setOnClickListener(this);
        TextView tv_register = (TextView) findViewById(R.id.tv_register);
        tv_register.setOnClickListener(this);

        // Stored credentials only pre-fill the fields; no login starts until the user presses the
        // button.
        if (userInfo != null) {
            et_username.setText(userInfo.mpno);
            et_password.setText(userInfo.password);
        }

        Button bt_qq_login = (Button) findViewById(R.id.bt_qq_login);
        bt_qq_login.setOnClickListener(this);

        Button bt_wx_login = (Button) findViewById(R.id.bt_wx_login);
        bt_wx_login.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // One listener, registered in initViews, serves every button; the view id picks the flow.
        switch (v.getId()) {

            case R.id.bt_login:// 登录
                preparedLogin();
                break;
            case R.id.tv_register:// 注册
                enterRegister();
                break;


            case R.id.tv_forgot_pwd:
                findPassword();
                break;

            case R.id.bt_qq_login:// QQ登录
                preparedQQLogin();
                break;
            case R.id.bt_wx_login:// 微信登录

                preparedWXLogin();


                break;

            default:
                break;
        }

    }

    /** 微信登陆前置动作 */
    private void preparedWXLogin() {
        // The API object is created on the first WeChat tap and reused for later taps.
        if (mWeixinAPI == null) {
            mWeixinAPI = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID", false);
        }
        // When the app is missing, only a toast is shown and no overlay is opened, so nothing has
        // to be dismissed on this path.
        if (!mWeixinAPI.isWXAppInstalled()) {
            Toast.makeText(mContext, R.string.st_text2005, Toast.LENGTH_SHORT).show();
        } else {
            _pdPUD = ProgressHUD.show(mContext, "", true, true, null);
            mWeixinAPI.registerApp("YOUR_WEIXIN_APP_ID");
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            // Each request gets a fresh random int, kept in mWeixinState. UserReceiver drops any
            // reply with a different state, for example a reply to an earlier tap after a second
            // tap replaced the value.
            req.state = mWeixinState = String.valueOf(new Random().nextInt());
            mWeixinAPI.sendReq(req);
        }

    }

    /** QQ登陆前置动作 */
    private void preparedQQLogin() {
        // QQ登录***************

        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());// 参数1为当申请QQ互联时生成的app Id
        // QQUiListener dismisses this overlay on cancel, on error, or when the profile request
        // finishes.
        _pdPUD = ProgressHUD.show(mContext, "", true, true, null);
        // 用户进行授权
        mTencent.login((Activity) mContext, "get_user_info", new QQUiListener());

    }

    /** QQ登陆 */
    protected void loginFromQQ(final String openid, final String nickname, final String figureurl_qq_2, final String province,
            final String city, final String gender, final String loginType) {
        // A new overlay is shown because the profile callback has already dismissed the one from
        // preparedQQLogin; onLoginDone dismisses this one.
        _pdPUD = ProgressHUD.show(mContext, "", true, true, null);
        ExecutorService executorService = Executors.newCachedThreadPool();
        executorService.execute(new Runnable() {
            public void run() {
                if (!mExit) {
                    // Runs on the executor thread; the result, possibly null, goes to onLoginDone,
                    // which does all UI work on the main thread.
                    UserInfo userInfo = UserUtil.qqLogin(openid, nickname, figureurl_qq_2, province, city, gender, "2");
                    Log.i(TAG, "login " + userInfo);
                    onLoginDone(userInfo);
                }
            }
        });
    }

    /** 登陆前置动作 */
    private void preparedLogin() {
        String mpno = et_username.getText().toString();
        String password = et_password.getText().toString();
        // Only fields that are exactly empty are rejected; the text is not trimmed, so a field of
        // spaces goes through to the server.
        if ("".equalsIgnoreCase(mpno) || "".equals(password)) {
            Toast.makeText(mContext, R.string.st_text2008, Toast.LENGTH_SHORT).show();
            return;
        }
        // Every caller in this class sends the token and coordinates as empty strings.
        login(mpno, password, "", "", "");
    }

    /**
     * 登录
     */
    protected void login(final String telephone, final String password, final String token, final String longitude, final String latitude) {
        _pdPUD = ProgressHUD.show(mContext, "", true, true, null);
        ExecutorService executorService = Executors.newCachedThreadPool();
        executorService.execute(new Runnable() {
            public void run() {
                if (!mExit) {
                    // The network call runs off the main thread; a null result means there was no
                    // usable reply, and onLoginDone reports it with a generic toast.
                    UserInfo userInfo = UserUtil.login(telephone, password, token, longitude, latitude);
                    Log.i(TAG, "login " + userInfo);
                    onLoginDone(userInfo);
                }
            }
        });
    }

    /**
     * 登陆结束回调,主要用于返回主线程展示UI
     */
    protected void onLoginDone(final UserInfo userInfo) {
        // The handler is bound to the main looper, so its body runs on the UI thread even though
        // onLoginDone is called from executor threads. The empty message only triggers
        // handleMessage, and its content is ignored.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (_pdPUD != null && _pdPUD.isShowing()) {
                    _pdPUD.dismiss();
                }
                // There are three outcomes: null gives a generic failure toast, result false shows
                // the server's message, and only result true stores the user and closes the
                // activity.
                if (userInfo == null) {
                    Toast.makeText(mContext, R.string.st_text2009, Toast.LENGTH_SHORT).show();
                } else if (!userInfo.result) {
                    Toast.makeText(mContext, userInfo.message, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mContext, R.string.brarefen_user_login_success, Toast.LENGTH_SHORT).show();
                    Log.i(TAG, "login,updateUserInfo,userInfo = " + userInfo);
                    UserManager.getManager().updateUserInfo(userInfo);
                    // 认证模式下发送认证广播
                    if (isAuth) {
                        sendBroadcast(new Intent("user_auth_action"));
                    }
                    // 直接登陆成功
                    else {
                        enterMain();
                    }
                    // 发送登陆事件
                    EventBus.getDefault().post(new EventAction(null, "user_action_do_login"));
                    // RESULT_OK tells a caller that started this activity for a result that the
                    // login succeeded, before the activity finishes.
                    LoginActivity.this.setResult(RESULT_OK);
                    LoginActivity.this.finish();
                }
            }
        };
        handler.sendEmptyMessage(0);

    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled. Both child activities must then return a non-null Intent with
        // "username" and "password" extras, because data is read directly.
        if (RESULT_OK == resultCode) {
            // 注册 返回
            if (REQUEST_CODE_REGISTER == requestCode) {

                String username = data.getStringExtra("username");
                String password = data.getStringExtra("password");

                et_username.setText(username);
                et_password.setText(password);

                // Fills the fields and logs in at once, so the user does not have to press the
                // login button after registering.
                login(username, password, "", "", "");

            }
            // 找回密码返回
            else if (REQUEST_CODE_FORGOT_PASSWORD == requestCode) {

                String username = data.getStringExtra("username");
                String password = data.getStringExtra("password");

                et_username.setText(username);
                et_password.setText(password);

                login(username, password, "", "", "");

            }

        }
    }

    /**
     * 忘记密码
     */
    private void findPassword() {
        Intent intent = new Intent(mContext, ForgotPasswordActivity.class);
        // The request code routes the returned credentials to the right branch of
        // onActivityResult.
        startActivityForResult(intent, REQUEST_CODE_FORGOT_PASSWORD);
        overridePendingTransition(R.anim.fragment_slide_right_enter, R.anim.fragment_slide_left_exit);

    }

    private void enterRegister() {
        Intent intent = new Intent(mContext, RegisterActivityCyh.class);
        startActivityForResult(intent, REQUEST_CODE_REGISTER);
        overridePendingTransition(R.anim.fragment_slide_right_enter, R.anim.fragment_slide_left_exit);
    }

    /** 进入首页 */
    private void enterMain() {

    }

    /** qq登陆回调 */
    private class QQUiListener implements IUiListener {
        @Override
        public void onCancel() {// 取消
            // Cancelling the QQ authorisation only removes the overlay; no toast is shown.
            if (_pdPUD != null) {
                _pdPUD.dismiss();
            }
        }

        @Override
        public void onComplete(Object response) { // 完成
            // The login response must be a JSONObject; optString gives an empty openid if the key
            // is missing.
            JSONObject responseJsonobject = (JSONObject) response;
            Log.i(TAG, response.toString());
            // 获取用户头像昵称
            com.tencent.connect.UserInfo qInfo = null;
            // The token that mTencent holds after login authorises the follow-up profile request.
            QQToken qqToken = mTencent.getQQToken();
            final String openid = responseJsonobject.optString("openid");
            qInfo = new com.tencent.connect.UserInfo(mContext, qqToken);
            qInfo.getUserInfo(new IUiListener() {

                @Override
                public void onError(UiError error) {
                    if (_pdPUD != null) {
                        _pdPUD.dismiss();
                    }
                    Toast.makeText(mContext, R.string.st_text2006, Toast.LENGTH_SHORT).show();

                }

                @Override
                public void onComplete(Object userInfoResponse) {
                    // JSON数据在userInfoResponse中，解析获取用户的昵称与头像
                    Log.d(TAG, "" + userInfoResponse.toString());
                    // Closes the overlay from preparedQQLogin before parsing, because loginFromQQ
                    // opens its own.
                    if (_pdPUD != null) {
                        _pdPUD.dismiss();
                    }
                    String json = userInfoResponse.toString();
                    JSONObject jo;
                    try {
                        jo = new JSONObject(json);
                        // optString returns an empty string for missing keys, so absent profile
                        // fields are sent as empty values instead of raising an exception.
                        final String nickname = jo.optString("nickname");
                        final String figureurl_qq_2 = jo.optString("figureurl_qq_2");
                        final String province = jo.optString("province");
                        final String city = jo.optString("city");
                        final String gender = jo.optString("gender");

                        loginFromQQ(openid, nickname, figureurl_qq_2, province, city, gender, "2");

                    } catch (Exception e) {
                        // Reached when the profile response text is not valid JSON.
                        Toast.makeText(mContext, R.string.st_text2006, Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }

                }

                @Override
                public void onCancel() {
                    if (_pdPUD != null) {
                        _pdPUD.dismiss();
                    }
                }

            });

        }

        @Override
        public void onError(UiError e) { // 错误
            if (_pdPUD != null) {
                _pdPUD.dismiss();
            }
            // An authorisation error closes the overlay and shows a toast different from the
            // profile-request error.
            Toast.makeText(mContext, R.string.st_text2007, Toast.LENGTH_SHORT).show();

        }
    }

    // 在这里处理广播
    private class UserReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String type = intent.getStringExtra("type");
            // Accepts only intents whose type is "login" and whose state equals the one generated
            // in preparedWXLogin. A broadcast that arrives before any WeChat request finds
            // mWeixinState null and is ignored.
            if ("login".equals(type) && mWeixinState != null && mWeixinState.equals(intent.getStringExtra("state"))) {
                boolean success = intent.getBooleanExtra("success", false);
                if (success) {// 拿到code进行登陆
                    final String code = intent.getStringExtra("code");
                    // The code exchange and the profile lookup are network calls, so they run off
                    // the main thread; onReceive itself runs on the main thread.
                    ExecutorService executorService = Executors.newCachedThreadPool();
                    executorService.execute(new Runnable() {
                        public void run() {
                            final String[] result = UserUtil.loadWeixinAccessToken(code);
                            // The token exchange must give exactly two strings, which are passed
                            // in that order to loadWeixinUserInfo; any other shape counts as
                            // failure.
                            if (result != null && result.length == 2) {

                                Map<String, String> wxInfo = UserUtil.loadWeixinUserInfo(result[0], result[1]);
                                // A null or empty profile map is treated the same as a failed
                                // token exchange.
                                if (wxInfo != null && wxInfo.size() > 0) {
                                    // Reads the keys openid, nickname, headurl, province, city and
                                    // gender from the map; Map.get gives null for any key that is
                                    // missing.
                                    UserInfo userInfo = UserUtil.weixinLogin(wxInfo.get("openid"), wxInfo.get("nickname"),
                                            wxInfo.get("headurl"), wxInfo.get("province"), wxInfo.get("city"),
                                            wxInfo.get("gender"), "3");
                                    Log.i(TAG, "login " + userInfo);
                                    onLoginDone(userInfo);
                                } else {
                                    // Failure toasts must be shown on the UI thread, hence
                                    // runOnUiThread; the success path relies on onLoginDone to do
                                    // the same.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (_pdPUD != null) {
                                                _pdPUD.dismiss();
                                            }
                                            Toast.makeText(mContext, R.string.st_text2003, Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            } else {
                                // 获取验证授权失败
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (_pdPUD != null) {
                                            _pdPUD.dismiss();
                                        }
                                        Toast.makeText(mContext, R.string.st_text2003, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    });
                } else {
                    // 获取微信授权码失败
                    if (_pdPUD != null) {
                        // Already on the main thread here, so the overlay is dismissed directly.
                        _pdPUD.dismiss();
                    }
                    Toast.makeText(mContext, R.string.st_text2004, Toast.LENGTH_SHORT).show();
                }
            }

        }

    }
}
