/*
 * Base for the app's screens: ties each activity's lifecycle to JupiterApplication's counters and
 * current-activity slot and reports resume and pause to analytics. It also calls onNetworkChanged
 * on every connectivity broadcast and once just after creation. Back presses go through registered
 * listeners before the default handling.
 */
package com.lorrarex.doraemon.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;

import com.lorrarex.doraemon.JupiterApplication;
import com.lorrarex.doraemon.listener.OnBackPressedListener;
import com.umeng.analytics.MobclickAgent;

import java.util.LinkedList;
import java.util.List;

public class BaseActivity extends Activity {

    /**
     * Newest listener first, because add inserts at index 0. The first listener that returns true
     * consumes the press.
     */
    private List<OnBackPressedListener> backPressedListeners = new LinkedList<>();

    private boolean resumed = false;

    /**
     * Registered in onCreate and unregistered in onDestroy, so it lives exactly as long as the
     * activity.
     */
    private final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onNetworkChanged();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(connectivityReceiver, intentFilter);

        JupiterApplication.activityCount++;

        setupViews();

        // Posting defers the first onNetworkChanged until after onCreate has returned.
        new Handler().post(new Runnable() {

            @Override
            public void run() {
                onNetworkChanged();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        JupiterApplication.setCurrentActivity(this);

        JupiterApplication.onActivityResumed();
        MobclickAgent.onResume(this);
        resumed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Cleared on pause. The next activity to resume sets itself in its own onResume.
        JupiterApplication.setCurrentActivity(null);

        JupiterApplication.onActivityPaused();
        MobclickAgent.onPause(this);
        resumed = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Matches the registration in onCreate. Unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        unregisterReceiver(connectivityReceiver);
        JupiterApplication.activityCount--;


    }

    private void onNetworkChanged() {

    }

    private void setupViews() {

    }

    @Override
    public void onBackPressed() {
        for (OnBackPressedListener listener : backPressedListeners) {
            if (listener.onBackPressed()) {
                return;
            }
        }
        // When this is the last activity in its task and is not the card screen, the card screen
        // is started before this one finishes. Backing out then opens MultiCardActivity instead of
        // leaving the app.
        if (!this.getClass().equals(MultiCardActivity.class) && isTaskRoot()) {
            Intent intent = new Intent(this, MultiCardActivity.class);
            startActivity(intent);
        }
        super.onBackPressed();
    }

    public void addOnBackPressedListener(OnBackPressedListener listener) {
        // Index 0 makes listeners added later run before earlier ones.
        backPressedListeners.add(0, listener);
    }

    public void removeOnBackPressedListener(OnBackPressedListener listener) {
        backPressedListeners.remove(listener);
    }
}
