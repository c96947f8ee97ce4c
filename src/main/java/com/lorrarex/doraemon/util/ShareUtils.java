/*
 * Sends a title, text, link and image to chat and social apps. The four ShareSDK targets go
 * through one helper that fills share parameters for a named platform. Weibo gets the pieces
 * joined into one line, plus a bitmap. The two SMS paths build intents and start them from the
 * application context.
 */
package com.lorrarex.doraemon.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.Telephony;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

import com.lorrarex.doraemon.JupiterApplication;
import com.lorrarex.doraemon.manager.SinaWeibo;

import java.io.File;

/**
 * Shares to WeChat, Moments, QQ and QZone through ShareSDK, to Weibo through the Weibo SDK and
 * by SMS through the phone's SMS app.
 */
public class ShareUtils {

    /**
     * Each ShareSDK method differs only in the platform name it passes on; the image-only variants
     * leave title, body and url null.
     */
    public static void shareToWeChat(String title, String body, String url, String imageUri, String shareType) {
        shareThroughSdk("Wechat", title, body, url, imageUri);
    }

    public static void shareImageToWeChat(String imageUri, String shareType) {
        shareThroughSdk("Wechat", null, null, null, imageUri);
    }

    public static void shareToMoments(String title, String body, String url, String imageUri, String shareType) {
        shareThroughSdk("WechatMoments", title, body, url, imageUri);
    }

    public static void shareImageToMoments(String imageUri, String shareType) {
        shareThroughSdk("WechatMoments", null, null, null, imageUri);
    }

    public static void shareToQq(String title, String body, String url, String imageUri, String shareType) {
        shareThroughSdk("QQ", title, body, url, imageUri);
    }

    public static void shareImageToQq(String imageUri, String shareType) {
        shareThroughSdk("QQ", null, null, null, imageUri);
    }

    public static void shareToQzone(String title, String body, String url, String imageUri, String shareType) {
        shareThroughSdk("QZone", title, body, url, imageUri);
    }

    public static void shareImageToQzone(String imageUri, String shareType) {
        shareThroughSdk("QZone", null, null, null, imageUri);
    }

    /**
     * Weibo gets a single text built by join: for example, title "Hi", an empty body and url "u"
     * give "Hi u". The bitmap goes alongside it.
     */
    public static void shareToWeibo(String title, String body, String url, Bitmap image, String shareType) {
        SinaWeibo.getWeiboApi().sendMessage(join(title, body, url), image);
    }

    public static void shareTextBySms(String body, String url, String shareType) {
        // ACTION_SENDTO with a bare smsto: URI opens an SMS app with no recipient; the text
        // travels in the sms_body extra.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
        intent.putExtra("sms_body", join(body, url));
        startSms(intent);
    }

    public static void shareImageBySms(String imageUri, String shareType) {
        Context context = JupiterApplication.getAppContext();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        // imageUri is treated as a file path and turned into a file URI.
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imageUri)));
        // Restricts the intent to the package of the default SMS app.
        intent.setPackage(Telephony.Sms.getDefaultSmsPackage(context));
        startSms(intent);
    }

    private static void shareThroughSdk(String platformName, String title, String body, String url,
                                        String imageUri) {
        // Null fields are passed on as they are.
        Platform.ShareParams params = new Platform.ShareParams();
        params.setTitle(title);
        params.setText(body);
        params.setUrl(url);
        params.setImagePath(imageUri);
        ShareSDK.getPlatform(platformName).share(params);
    }

    /**
     * The application context has no activity task of its own, so NEW_TASK is required to start an
     * activity from it.
     */
    private static void startSms(Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        JupiterApplication.getAppContext().startActivity(intent);
    }

    /**
     * Joins the non-empty parts with single spaces, skipping null and empty ones so that no
     * leading, trailing or doubled space appears. When every part is empty, the result is an empty
     * string.
     */
    private static String join(String... parts) {
        StringBuilder text = new StringBuilder();
        for (String part : parts) {
            if (!TextUtils.isEmpty(part)) {
                if (text.length() > 0) {
                    text.append(' ');
                }
                text.append(part);
            }
        }
        return text.toString();
    }
}
