/*
 * Extends the register screen with an SMSSDK event handler and with a result for its caller. The
 * handler is registered in onCreate and unregistered in onDestroy, so it only acts while this
 * screen exists.
 */
package com.telnozo.sdk.fuyao.login;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.brarefen.news.discuz.UserInfoInterface;
import com.telnozo.quanzhou.R;
import com.telnozo.view.fuyao.UserInfo;

/**
 * The register screen LoginActivity opens for a result: RegisterActivity, which on success also
 * hands the new account's "username" (its mobile) and "password" back so that LoginActivity fills
 * its fields and signs in.
 * When SMSSDK reports the code as sent, the code is issued through the account server's SMS
 * service (api/user/sms), which keeps it for UserUtil.registerAndLogin to be checked against.
 */
public class RegisterActivityCyh extends RegisterActivity {

    private final EventHandler mSmsSender = new EventHandler() {
        @Override
        public void afterEvent(int event, int result, Object data) {
            if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE && result == SMSSDK.RESULT_COMPLETE) {
                // The number is read from the form when the SMSSDK event arrives; other events and
                // incomplete results are ignored.
                EditText phone = (EditText) findViewById(R.id.telephone);
                UserInfoInterface.sms(phone.getText().toString().trim());
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SMSSDK.registerEventHandler(mSmsSender);
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy so no later event reaches the views of a destroyed
        // screen.
        SMSSDK.unregisterEventHandler(mSmsSender);
        super.onDestroy();
    }

    @Override
    protected void doRegisterDone(UserInfo userInfo) {
        // The result is set before super.doRegisterDone runs; a failed or null registration sets
        // nothing here.
        if (userInfo != null && userInfo.result) {
            setResult(RESULT_OK, new Intent().putExtra("username", userInfo.mpno)
                    .putExtra("password", userInfo.password));
        }
        super.doRegisterDone(userInfo);
    }
}
