/*
 * Stand-in for ShareSDK's Platform. Nothing is shared: share(...) keeps the parameters (see
 * getLastShareParams()) and reports the share as completed, on a background thread as the real
 * SDK does, to the listener set on this platform.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public class Platform {

    public static final int SHARE_WEBPAGE = 4;
    public static final int ACTION_SHARE = 9;

    private static volatile ShareParams sLastShareParams;

    private final String mName;
    private PlatformActionListener mListener;

    /** A platform by its ShareSDK name, e.g. "Wechat", SinaWeibo.NAME. */
    public Platform(String name) {
        // Built directly here from a name. In ShareSDK, Platform is abstract and is obtained from
        // ShareSDK.getPlatform.
        mName = name;
    }

    /** Test hook: the parameters of the latest share on any platform, or null. */
    public static ShareParams getLastShareParams() {
        return sLastShareParams;
    }

    public String getName() {
        return mName;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        mListener = listener;
    }

    /**
     * Always reports completion, whatever the parameters are. The SDK's platforms report onError
     * or onCancel when sharing fails or is cancelled.
     */
    public void share(ShareParams params) {
        sLastShareParams = params;
        final PlatformActionListener listener = mListener;
        if (listener == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(Platform.this, ACTION_SHARE, new HashMap<String, Object>());
            }
        }, "ShareSDK-" + mName).start();
    }

    public static class ShareParams {
        private final HashMap<String, Object> mValues = new HashMap<String, Object>();

        public void setText(String text) {
            mValues.put("text", text);
        }

        /** The text to share (read by tests). */
        public String getText() {
            return (String) mValues.get("text");
        }

        public void setTitle(String title) {
            mValues.put("title", title);
        }

        /** The title (read by tests). */
        public String getTitle() {
            return (String) mValues.get("title");
        }

        public void setImageUrl(String imageUrl) {
            mValues.put("imageUrl", imageUrl);
        }

        public void setImagePath(String imagePath) {
            mValues.put("imagePath", imagePath);
        }

        public void setShareType(int shareType) {
            mValues.put("shareType", shareType);
        }

        public void setTitleUrl(String titleUrl) {
            mValues.put("titleUrl", titleUrl);
        }

        /** The link of the title (read by tests). */
        public String getTitleUrl() {
            return (String) mValues.get("titleUrl");
        }

        public void setUrl(String url) {
            mValues.put("url", url);
        }

        public void setSite(String site) {
            mValues.put("site", site);
        }

        public void setSiteUrl(String siteUrl) {
            mValues.put("siteUrl", siteUrl);
        }
    }
}
