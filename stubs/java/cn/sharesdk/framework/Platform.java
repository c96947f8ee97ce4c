/*
 * Stand-in for a ShareSDK platform (Wechat, WechatMoments, QQ, QZone): share hands the title,
 * text, url and image file on in an ACTION_SEND intent.
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;

/**
 * Every platform builds the same ACTION_SEND intent; the name only reaches the log, whereas
 * ShareSDK uses it to pick the service the content goes to.
 */
public class Platform {

    private final Context context;
    private final String name;

    Platform(Context context, String name) {
        this.context = context;
        this.name = name;
    }

    public void share(ShareParams params) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        if (TextUtils.isEmpty(params.imagePath)) {
            intent.setType("text/plain");
        } else {
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(params.imagePath)));
        }
        if (!TextUtils.isEmpty(params.title)) {
            intent.putExtra(Intent.EXTRA_SUBJECT, params.title);
        }
        String text = params.text == null ? "" : params.text;
        if (!TextUtils.isEmpty(params.url)) {
            text = (text + " " + params.url).trim();
        }
        if (!TextUtils.isEmpty(text)) {
            intent.putExtra(Intent.EXTRA_TEXT, text);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Log.i("ShareSDK", "share to " + name);
        context.startActivity(intent);
    }

    public static class ShareParams {
        private String title;
        private String text;
        private String url;
        private String imagePath;

        public void setTitle(String title) {
            this.title = title;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setImagePath(String imagePath) {
            this.imagePath = imagePath;
        }
    }
}
