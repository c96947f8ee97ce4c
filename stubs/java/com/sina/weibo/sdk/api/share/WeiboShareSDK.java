/*
 * Stand-in for the Sina Weibo share SDK: creates the share API for an app key.
 */
package com.sina.weibo.sdk.api.share;

import android.content.Context;

public class WeiboShareSDK {

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new SendIntentShareAPI(context, appKey);
    }
}
