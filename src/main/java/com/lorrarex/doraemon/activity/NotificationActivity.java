/*
 * Shows NotificationFragment in the shared container. The static starter opens it with no extras.
 */
package com.lorrarex.doraemon.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lorrarex.doraemon.R;
import com.lorrarex.doraemon.fragment.NotificationFragment;

public class NotificationActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.container_activity);

        // Replaces on every creation, including recreation, with a new fragment.
        getFragmentManager()
                .beginTransaction()
                .replace(R.id.container, new NotificationFragment())
                .commit();

    }

    public static void startNotification(Context context) {
        Intent intent = new Intent(context, NotificationActivity.class);
        context.startActivity(intent);
    }

}
