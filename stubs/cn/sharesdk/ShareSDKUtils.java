package cn.sharesdk;

/**
 * Stand-in for the share SDK's Java side (not served by any registry here). The SDK itself, which
 * the game drives from native code, is not rebuilt: prepare() only lets the activity start.
 */
public class ShareSDKUtils {
    public static void prepare() {
    }
}
