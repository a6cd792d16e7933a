/*
 * Stand-in for the old WeChat SDK's WXAPIFactory (com.tencent.mm.sdk names; Maven Central serves only
 * com.tencent.mm.opensdk). WeChat sign-in is not rebuilt. WeChat counts as installed only after
 * setWXAppInstalled(true). sendReq(SendAuth.Req) plays WeChat's answer: it starts the app's
 * <package>.wxapi.WXEntryActivity (when the manifest declares it) with EXTRA_AUTH_CODE, the code set
 * through setAuthCode(...), or no code (sign-in refused) when none is set, and EXTRA_AUTH_STATE, the
 * request's state.
 */
package com.tencent.mm.sdk.openapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendAuth;

public final class WXAPIFactory {

    /** Intent extra (String) for WXEntryActivity: the sign-in code; absent when the sign-in failed. */
    public static final String EXTRA_AUTH_CODE = "wx_auth_code";
    /** Intent extra (String) for WXEntryActivity: the state of the SendAuth.Req it answers. */
    public static final String EXTRA_AUTH_STATE = "wx_auth_state";

    private static volatile boolean sInstalled;
    private static volatile String sAuthCode;

    private WXAPIFactory() {
    }

    /** Test hook: whether WeChat counts as installed. */
    public static void setWXAppInstalled(boolean installed) {
        sInstalled = installed;
    }

    /** Test hook: the code WeChat answers the next sign-ins with; null makes them fail. */
    public static void setAuthCode(String code) {
        sAuthCode = code;
    }

    /**
     * appId and checkSignature are ignored here, unlike in the SDK, which keeps the app id. Only
     * registerApp sets it, so sendReq fails until registerApp has succeeded.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new Api(context);
    }

    private static final class Api implements IWXAPI {
        private final Context mContext;
        private String mAppId;

        Api(Context context) {
            mContext = context;
        }

        @Override
        public boolean isWXAppInstalled() {
            return sInstalled;
        }

        @Override
        public boolean registerApp(String appId) {
            if (!sInstalled) {
                return false;
            }
            mAppId = appId;
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            // Any request but SendAuth.Req gives false here, while the SDK also sends other kinds,
            // such as message shares, to WeChat.
            if (!sInstalled || mAppId == null || !(req instanceof SendAuth.Req)) {
                return false;
            }
            String pkg = mContext.getPackageName();
            Intent intent = new Intent().setComponent(new ComponentName(pkg, pkg + ".wxapi.WXEntryActivity"))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra(EXTRA_AUTH_STATE, ((SendAuth.Req) req).state);
            String code = sAuthCode;
            if (code != null) {
                intent.putExtra(EXTRA_AUTH_CODE, code);
            }
            if (mContext.getPackageManager().resolveActivity(intent, 0) == null) {
                Log.w("WXAPIFactory", "no " + pkg + ".wxapi.WXEntryActivity to answer the sign-in");
                return false;
            }
            mContext.startActivity(intent);
            return true;
        }
    }
}
