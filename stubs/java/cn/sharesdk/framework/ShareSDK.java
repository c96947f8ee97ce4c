/*
 * Stand-in for the ShareSDK social share framework: a platform hands the content on in an
 * ACTION_SEND intent instead of through the platform's own client SDK.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

    private static Context context;

    public static void initSDK(Context context) {
        ShareSDK.context = context.getApplicationContext();
    }

    public static Platform getPlatform(String name) {
        return new Platform(context, name);
    }
}
