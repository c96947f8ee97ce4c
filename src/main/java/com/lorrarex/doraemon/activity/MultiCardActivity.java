/*
 * Main card screen. On first creation it puts MultiCardFragment in the container and layers either
 * the guide or the splash fragment above it, chosen by Config.shouldShowGuide(). It clears the
 * post directory on every creation.
 */
package com.lorrarex.doraemon.activity;

import android.os.Bundle;

import com.lorrarex.doraemon.R;
import com.lorrarex.doraemon.fragment.MultiCardFragment;
import com.lorrarex.doraemon.fragment.SplashFragment;
import com.lorrarex.doraemon.fragment.guide.GuideFragment;
import com.lorrarex.doraemon.util.Config;
import com.lorrarex.doraemon.util.FileUtils;

public class MultiCardActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.container_activity);

        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().replace(R.id.container, new MultiCardFragment()).commit();

            // add rather than replace, so the guide or splash sits on top of the card fragment in
            // the same container.
            if (Config.shouldShowGuide()) {
                getFragmentManager().beginTransaction().add(R.id.container, new GuideFragment()).commitAllowingStateLoss();
            } else {
                getFragmentManager().beginTransaction().add(R.id.container, new SplashFragment()).commitAllowingStateLoss();
            }
        }

        // Runs on every creation, including recreation after a configuration change.
        FileUtils.clearPostDir();
    }
}
