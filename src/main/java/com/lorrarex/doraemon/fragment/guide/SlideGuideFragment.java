package com.lorrarex.doraemon.fragment.guide;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorrarex.doraemon.R;

/**
 * A translucent hint over the cards on how to swipe; MultiCardFragment adds it once, a tap removes it.
 */
public class SlideGuideFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.slide_guide_fragment, container, false);
        root.setOnClickListener(v -> getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss());
        return root;
    }
}
