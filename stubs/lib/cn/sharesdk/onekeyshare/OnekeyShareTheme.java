/* Stand-in for OnekeyShare's theme choice. */
package cn.sharesdk.onekeyshare;

public enum OnekeyShareTheme {
    /**
     * Only CLASSIC exists here. The library also has SKYBLUE.
     */
    CLASSIC
}
