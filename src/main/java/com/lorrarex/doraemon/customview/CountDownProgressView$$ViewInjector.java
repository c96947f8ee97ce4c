/*
 * Binds the DonutProgress ring and the countdown TextView of a CountDownProgressView by resource
 * id onto its fields. inject fails through findRequiredView if either id is absent, and reset
 * nulls both fields.
 */
package com.lorrarex.doraemon.customview;

import butterknife.ButterKnife;

import com.lorrarex.doraemon.R;

public class CountDownProgressView$$ViewInjector
    {
        public static void inject(ButterKnife.Finder finder, final com.lorrarex.doraemon.customview.CountDownProgressView target, Object source) {
            target.donutProgress = (com.lorrarex.doraemon.customview.progressBar.DonutProgress) finder.findRequiredView(source, R.id.donut_progress, "field 'donutProgress'");
            target.countDown = (android.widget.TextView) finder.findRequiredView(source, R.id.count_down, "field 'countDown'");
        }

        public static void reset(com.lorrarex.doraemon.customview.CountDownProgressView target) {
            target.donutProgress = null;
            target.countDown = null;
        }
    }
