/*
 * Stand-in for ShareSDK's OnekeyShare (2.5-era API). No list is shown and nothing is shared:
 * show(...) acts as if the user picked one platform (setChosenPlatform(...), "Wechat" by default):
 * it calls the share-button listener with that platform on the calling thread, then shares the
 * parameters through Platform.share, which reports completion to the callback set here.
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.util.Log;
import android.view.View;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OnekeyShare implements PlatformActionListener {

    private static volatile String sChosenPlatform = "Wechat";

    private final Platform.ShareParams mParams = new Platform.ShareParams();
    private PlatformListFakeActivity.OnShareButtonClickListener mButtonListener;
    private PlatformActionListener mCallback = this;

    /** Test hook: the platform name the "user" picks at the next show(). */
    public static void setChosenPlatform(String name) {
        sChosenPlatform = name;
    }

    public void disableSSOWhenAuthorize() {
    }

    /**
     * Ignored here. In the library, this sets the icon and title of the notification shown while
     * sharing.
     */
    public void setNotification(int icon, String title) {
    }

    public void setTitle(String title) {
        mParams.setTitle(title);
    }

    public void setTitleUrl(String titleUrl) {
        mParams.setTitleUrl(titleUrl);
    }

    public void setText(String text) {
        mParams.setText(text);
    }

    public void setUrl(String url) {
        mParams.setUrl(url);
    }

    public void setSite(String site) {
        mParams.setSite(site);
    }

    public void setSiteUrl(String siteUrl) {
        mParams.setSiteUrl(siteUrl);
    }

    public void setImageUrl(String imageUrl) {
        mParams.setImageUrl(imageUrl);
    }

    public void setImagePath(String imagePath) {
        mParams.setImagePath(imagePath);
    }

    public void setOnShareButtonClickListener(PlatformListFakeActivity.OnShareButtonClickListener listener) {
        mButtonListener = listener;
    }

    public void setCallback(PlatformActionListener callback) {
        mCallback = callback;
    }

    /**
     * Ignored here. In the library, silent sharing skips the edit page and shares at once.
     */
    public void setSilent(boolean silent) {
    }

    public void setEditPageBackground(View background) {
    }

    /**
     * Ignored here. The library switches its share UI between themes.
     */
    public void setTheme(OnekeyShareTheme theme) {
    }

    public void show(Context context) {
        Platform platform = new Platform(sChosenPlatform);
        if (mButtonListener != null) {
            List<Object> chosen = new ArrayList<Object>();
            chosen.add(platform);
            mButtonListener.onClick(null, chosen);
        }
        platform.setPlatformActionListener(mCallback);
        platform.share(mParams);
    }

    // The real one shows the outcome itself; here it is only logged.
    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
        Log.i("OnekeyShare", "share completed on " + platform.getName());
    }

    @Override
    public void onError(Platform platform, int action, Throwable t) {
        Log.w("OnekeyShare", "share failed on " + platform.getName(), t);
    }

    @Override
    public void onCancel(Platform platform, int action) {
        Log.i("OnekeyShare", "share cancelled on " + platform.getName());
    }
}
