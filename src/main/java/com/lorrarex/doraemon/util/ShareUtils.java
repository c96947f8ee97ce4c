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
import com.lorrarex.doraemon.model.ShareTarget;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

/**
 * Shares to WeChat, Moments, QQ and QZone through ShareSDK, to Weibo through the Weibo SDK and
 * by SMS through the phone's SMS app. Each share is reported as the event
 * "{shareType}_{target}", e.g. "share_app_weixin".
 */
public class ShareUtils {

    public static void shareToWeChat(String title, String body, String url, String imageUri, String shareType) {
        shareThroughSdk(ShareTarget.WEIXIN, "Wechat", title, body, url, imageUri, shareType);
    }

    public static void shareImageToWeChat(String imageUri, String shareType) {
        shareThroughSdk(ShareTarget.WEIXIN, "Wechat", null, null, null, imageUri, shareType);
    }

    public static void shareToMoments(String title, String body, String url, String imageUri, String shareType) {
        shareThroughSdk(ShareTarget.MOMENTS, "WechatMoments", title, body, url, imageUri, shareType);
    }

    public static void shareImageToMoments(String imageUri, String shareType) {
        shareThroughSdk(ShareTarget.MOMENTS, "WechatMoments", null, null, null, imageUri, shareType);
    }

    public static void shareToQq(String title, String body, String url, String imageUri, String shareType) {
        shareThroughSdk(ShareTarget.QQ, "QQ", title, body, url, imageUri, shareType);
    }

    public static void shareImageToQq(String imageUri, String shareType) {
        shareThroughSdk(ShareTarget.QQ, "QQ", null, null, null, imageUri, shareType);
    }

    public static void shareToQzone(String title, String body, String url, String imageUri, String shareType) {
        shareThroughSdk(ShareTarget.QZONE, "QZone", title, body, url, imageUri, shareType);
    }

    public static void shareImageToQzone(String imageUri, String shareType) {
        shareThroughSdk(ShareTarget.QZONE, "QZone", null, null, null, imageUri, shareType);
    }

    public static void shareToWeibo(String title, String body, String url, Bitmap image, String shareType) {
        SinaWeibo.getWeiboApi().sendMessage(join(title, body, url), image);
        report(ShareTarget.WEIBO, shareType);
    }

    public static void shareTextBySms(String body, String url, String shareType) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
        intent.putExtra("sms_body", join(body, url));
        startSms(intent, shareType);
    }

    public static void shareImageBySms(String imageUri, String shareType) {
        Context context = JupiterApplication.getAppContext();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imageUri)));
        intent.setPackage(Telephony.Sms.getDefaultSmsPackage(context));
        startSms(intent, shareType);
    }

    private static void shareThroughSdk(ShareTarget target, String platformName, String title, String body,
                                        String url, String imageUri, String shareType) {
        Platform.ShareParams params = new Platform.ShareParams();
        params.setTitle(title);
        params.setText(body);
        params.setUrl(url);
        params.setImagePath(imageUri);
        ShareSDK.getPlatform(platformName).share(params);
        report(target, shareType);
    }

    private static void startSms(Intent intent, String shareType) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        JupiterApplication.getAppContext().startActivity(intent);
        report(ShareTarget.SMS, shareType);
    }

    private static void report(ShareTarget target, String shareType) {
        MobclickAgent.onEvent(JupiterApplication.getAppContext(), shareType + "_" + target.name().toLowerCase());
    }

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
