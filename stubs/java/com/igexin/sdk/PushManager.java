/*
 * Stand-in for the Getui push SDK: on initialize it hands the app its client id the way the
 * service does, as a broadcast to the app's GetuiPushReceiver with extras action=10002 and
 * clientid. The id is generated once and kept. Pushed messages reach the same receiver as
 * broadcasts with action=10001 and payload (the message's JSON bytes).
 */
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {

    private static final int GET_CLIENTID = 10002;

    private static final String RECEIVER = "com.lorrarex.doraemon.receiver.GetuiPushReceiver";

    private static final PushManager instance = new PushManager();

    public static PushManager getInstance() {
        return instance;
    }

    public void initialize(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("igexin", Context.MODE_PRIVATE);
        String clientId = preferences.getString("clientid", null);
        if (clientId == null) {
            clientId = UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString("clientid", clientId).apply();
        }
        Intent intent = new Intent();
        intent.setClassName(context, RECEIVER);
        intent.putExtra("action", GET_CLIENTID);
        intent.putExtra("clientid", clientId);
        context.sendBroadcast(intent);
    }
}
