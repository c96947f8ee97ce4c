/*
 * Stand-in for the Sina Weibo share SDK's API: registerApp, then sendMessage hands the text and
 * image on in an ACTION_SEND intent.
 */
package com.sina.weibo.sdk.api.share;

import android.graphics.Bitmap;

public interface IWeiboShareAPI {

    boolean registerApp();

    boolean sendMessage(String text, Bitmap image);
}
