/*
 * Binds the two guide images of the splash layout into SplashFragment's fields, failing if either
 * id is missing, and nulls both fields again in reset.
 */
package com.lorrarex.doraemon.fragment;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.lorrarex.doraemon.R;

public class SplashFragment$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final SplashFragment target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.text_image_view, "field 'textImageView'");
        target.textImageView = (ImageView) view;
        view = finder.findRequiredView(source, R.id.pic_image_view, "field 'picImageView'");
        target.picImageView = (ImageView) view;
    }

    public static void reset(SplashFragment target) {
        target.textImageView = null;
        target.picImageView = null;
    }
}
