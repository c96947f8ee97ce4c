/*
 * Receives broadcasts from the push service and branches on the integer action in the intent
 * extras. A client-id action saves the id in Config and registers this device with the backend. If
 * the request fails, it schedules a new attempt on the main thread every 15 seconds until one
 * succeeds. A payload action turns the message bytes into a JSON string, parses it with Gson into
 * a PushMessage and hands it to PushProcessorController.
 */
package com.lorrarex.doraemon.receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.lorrarex.doraemon.JupiterApplication;
import com.lorrarex.doraemon.api.DataClient;
import com.lorrarex.doraemon.api.model.PushMessage;
import com.lorrarex.doraemon.api.model.request.RegisterDevice;
import com.lorrarex.doraemon.receiver.processor.PushProcessorController;
import com.lorrarex.doraemon.util.Config;
import com.lorrarex.doraemon.util.SystemUtils;
import com.google.gson.Gson;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class GetuiPushReceiver extends BroadcastReceiver {

    private NotificationManager notificationManager;

    /**
     * Bound to the main looper, so delayed retries run on the UI thread and not on the broadcast
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onReceive(Context context, Intent intent) {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) JupiterApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        }
        Bundle bundle = intent.getExtras();
        // getExtras() is read directly, so every broadcast this receiver gets must carry extras.
        switch (bundle.getInt("action")) {
            // client id assigned by the push service
            case 10002: {
                String clientId = bundle.getString("clientid");
                Config.setPushClientId(clientId);
                registerDevice(clientId);
            } break;
            // pass-through message payload
            case 10001: {
                byte[] payload = bundle.getByteArray("payload");
                // Decoded with the platform default charset before Gson parses it.
                String json = new String(payload);
                processPush(json, context);
            } break;
            default:
                break;
        }
    }

    private void registerDevice(String clientId) {
        synchronized (this) {
            // Sends platform, OS version, device model, app version name and client id in one
            // request; success needs no further action.
            DataClient.api.registerDevice(new RegisterDevice("ANDROID", SystemUtils.getOsVersion(), Build.MODEL, SystemUtils.getVersionName(JupiterApplication.getAppContext()), clientId), new Callback<Void>() {
                @Override
                public void success(Void aVoid, Response response) {

                }

                @Override
                public void failure(RetrofitError error) {
                    scheduleRetry(clientId);
                }
            });
        }
    }

    final void scheduleRetry(final String clientId) {
        // 15 * 1000 ms is a 15-second delay; each failure posts exactly one new attempt, so the
        // attempts form a chain rather than piling up.
        handler.postDelayed(() -> retryRegister(clientId), 15 * 1000);
    }

    final void retryRegister(String clientId) {
        registerDevice(clientId);
    }

    private void processPush(String json, Context context) {
        PushMessage message = new Gson().fromJson(json, PushMessage.class);
        PushProcessorController.dispatch(message, context);
    }

}
