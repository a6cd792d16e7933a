/* Stand-in for ShareSDK's Tencent Weibo platform: only its name is used. */
package cn.sharesdk.tencent.weibo;

/**
 * Not a Platform here, unlike the SDK's TencentWeibo, which extends Platform.
 */
public final class TencentWeibo {
    public static final String NAME = "TencentWeibo";

    private TencentWeibo() {
    }
}
