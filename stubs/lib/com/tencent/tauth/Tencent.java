/*
 * Stand-in for the Tencent QQ SDK's Tencent entry point. QQ sign-in is not rebuilt: login() answers
 * with the identity a test or a try set through setSignedInIdentity(...), and with onError when none
 * is set. Answers arrive on the main thread, as the app's listeners show toasts directly.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {

    private static String sOpenId;
    private static String sAccessToken;
    private static JSONObject sProfile;

    private final QQToken mToken;

    private Tencent(String appId) {
        mToken = new QQToken(appId);
    }

    /** Test hook: the QQ user that the next sign-in answers with (profile as QQ's get_user_info names it). */
    public static synchronized void setSignedInIdentity(String openId, String accessToken, String nickname,
            String figureurlQq2, String province, String city, String gender) {
        sOpenId = openId;
        sAccessToken = accessToken;
        JSONObject p = new JSONObject();
        try {
            // Only these fields are set. QQ's get_user_info answer carries more, such as msg and
            // the other avatar sizes like figureurl_qq_1.
            p.put("ret", 0).put("nickname", nickname).put("figureurl_qq_2", figureurlQq2)
                    .put("province", province).put("city", city).put("gender", gender);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        sProfile = p;
    }

    /** Test hook: no QQ user; sign-in and user info report onError. */
    public static synchronized void clearSignedInIdentity() {
        sOpenId = null;
        sAccessToken = null;
        sProfile = null;
    }

    /** The profile of the set identity when the token belongs to it, else null (read by connect.UserInfo). */
    public static synchronized JSONObject getSignedInProfile(QQToken token) {
        if (sOpenId == null || token == null || !sOpenId.equals(token.getOpenId())) {
            return null;
        }
        return sProfile;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public QQToken getQQToken() {
        return mToken;
    }

    /**
     * scope and activity are unused here, whereas the SDK's login shows QQ's authorization screen
     * for the permissions scope names.
     */
    public void login(Activity activity, String scope, final IUiListener listener) {
        final JSONObject answer;
        synchronized (Tencent.class) {
            if (sOpenId == null) {
                answer = null;
            } else {
                mToken.setOpenId(sOpenId);
                mToken.setAccessToken(sAccessToken);
                answer = new JSONObject();
                try {
                    answer.put("ret", 0).put("openid", sOpenId).put("access_token", sAccessToken)
                            .put("expires_in", 7776000);
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (answer == null) {
                    listener.onError(new UiError(-1, "no QQ user signed in", null));
                } else {
                    listener.onComplete(answer);
                }
            }
        });
    }
}
