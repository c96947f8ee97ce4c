/*
 * Shows a two-image guide screen and removes itself one second later through a Handler.
 * onDestroyView cancels the pending removal.
 */
package com.lorrarex.doraemon.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.lorrarex.doraemon.R;

public class SplashFragment extends Fragment {

    ImageView textImageView;
    ImageView picImageView;
    private final Handler handler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.guide_layout, container, false);
        ButterKnife.inject(this, rootView);
        textImageView.setImageResource(R.drawable.guide_text1);
        picImageView.setImageResource(R.drawable.guide_pic);
        handler.postDelayed(this::removeSelf, 1000);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A null token removes every pending callback and message on this handler, so removeSelf
        // cannot run once the view is gone.
        handler.removeCallbacksAndMessages(null);
    }

    void removeSelf() {
        // commitAllowingStateLoss lets the delayed removal go through even if the activity has
        // already saved its state.
        getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }
}
