/*
 * Shows DiscoveryFragment in the shared container layout.
 */
package com.lorrarex.doraemon.activity;

import android.os.Bundle;

import com.lorrarex.doraemon.R;
import com.lorrarex.doraemon.fragment.DiscoveryFragment;

public class DiscoveryActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.container_activity);

        // Replaces on every creation, including recreation, so any restored fragment is swapped
        // for a new one.
        getFragmentManager().beginTransaction()
                .replace(R.id.container, new DiscoveryFragment())
                .commit();
    }
}
