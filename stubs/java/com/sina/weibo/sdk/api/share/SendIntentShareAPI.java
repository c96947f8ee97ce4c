/*
 * The Weibo share API of this stand-in: a registered app's message leaves
 * in an ACTION_SEND intent, its image as a PNG file in the external cache directory.
 */
package com.sina.weibo.sdk.api.share;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Registration never fails here: it only sets the flag and logs the key, with no check against the
 * Weibo client or the key as in the SDK.
 */
class SendIntentShareAPI implements IWeiboShareAPI {

    private final Context context;
    private final String appKey;
    private boolean registered;

    SendIntentShareAPI(Context context, String appKey) {
        this.context = context;
        this.appKey = appKey;
    }

    @Override
    public boolean registerApp() {
        registered = true;
        Log.i("WeiboShareSDK", "registered app " + appKey);
        return true;
    }

    @Override
    public boolean sendMessage(String text, Bitmap image) {
        if (!registered) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        if (image != null) {
            File file = new File(context.getExternalCacheDir(), "weibo_share.png");
            try (OutputStream out = new FileOutputStream(file)) {
                image.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (IOException e) {
                return false;
            }
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        }
        if (!TextUtils.isEmpty(text)) {
            intent.putExtra(Intent.EXTRA_TEXT, text);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }
}
