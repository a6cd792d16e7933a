/*
 * Reuses the SMS-code screen by forcing its target type and by forwarding the result of the screen
 * it opens next.
 */
package com.telnozo.sdk.fuyao.login;

import android.content.Intent;
import android.os.Bundle;

import com.brarefen.news.user.ActivityFindPassword;
import com.brarefen.news.user.ActivitySmsCode;

/**
 * The forgotten-password screen LoginActivity opens for a result: the SMS step of the find
 * password flow (ActivitySmsCode, "type" 5). Its ActivityFindPassword gets this screen's caller,
 * so the new password ("username", "password") goes back to LoginActivity.
 */
public class ForgotPasswordActivity extends ActivitySmsCode {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Put into the intent before super.onCreate so the parent's onCreate already sees type 5.
        getIntent().putExtra(TARGET, 5);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void startActivity(Intent intent) {
        if (intent.getComponent() != null
                && ActivityFindPassword.class.getName().equals(intent.getComponent().getClassName())) {
            // With FLAG_ACTIVITY_FORWARD_RESULT, the find-password screen's result goes straight
            // to this screen's caller; other intents start unchanged.
            intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        }
        super.startActivity(intent);
    }
}
