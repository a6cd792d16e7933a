/*
 * Stand-in for the Umeng push SDK's PushAgent (the old API with a no-argument enable()). No push
 * service is rebuilt: it only remembers that push was enabled and hands out a registration id made
 * on this device from the package name and ANDROID_ID.
 */
package com.umeng.message;

import android.content.Context;
import android.provider.Settings;

import java.util.UUID;

public class PushAgent {

    private static PushAgent sInstance;

    private final Context mContext;
    private boolean mEnabled;

    private PushAgent(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PushAgent(context);
        }
        return sInstance;
    }

    /** Called once per launch by the app; there is nothing to count here. */
    public void onAppStart() {
    }

    public void enable() {
        mEnabled = true;
    }

    /** Empty until enable() was called, as before a real registration. */
    public String getRegistrationId() {
        if (!mEnabled) {
            return "";
        }
        String androidId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        String seed = mContext.getPackageName() + ":" + (androidId == null ? "" : androidId);
        return UUID.nameUUIDFromBytes(seed.getBytes()).toString().replace("-", "");
    }
}
