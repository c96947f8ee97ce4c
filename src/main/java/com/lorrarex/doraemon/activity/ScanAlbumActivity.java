/*
 * Shows ScanAlbumFragment in the shared container.
 */
package com.lorrarex.doraemon.activity;

import android.os.Bundle;

import com.lorrarex.doraemon.R;
import com.lorrarex.doraemon.fragment.ScanAlbumFragment;

public class ScanAlbumActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.container_activity);

        // Builds the fragment only on first creation. After recreation the fragment manager
        // restores it.
        if (savedInstanceState == null) {
            ScanAlbumFragment scanAlbumFragment = new ScanAlbumFragment();
            getFragmentManager().beginTransaction().replace(R.id.container, scanAlbumFragment).commit();
        }
    }
}
