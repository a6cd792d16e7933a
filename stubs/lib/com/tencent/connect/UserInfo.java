/*
 * Stand-in for the Tencent QQ SDK's connect.UserInfo: getUserInfo answers, on the main thread, with
 * the profile set through Tencent.setSignedInIdentity(...) for the token's openid, else onError.
 */
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class UserInfo {

    private final QQToken mToken;

    public UserInfo(Context context, QQToken token) {
        mToken = token;
    }

    public void getUserInfo(final IUiListener listener) {
        final JSONObject profile = Tencent.getSignedInProfile(mToken);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (profile == null) {
                    listener.onError(new UiError(100030, "token has no signed-in QQ user", null));
                } else {
                    listener.onComplete(profile);
                }
            }
        });
    }
}
