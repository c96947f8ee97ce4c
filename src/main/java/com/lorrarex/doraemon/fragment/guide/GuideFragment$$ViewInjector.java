/*
 * Binds GuideFragment's viewPager and indicator fields to views found by id in the given source,
 * and reset sets both back to null; the quoted field names label a missing required view in the
 * failure.
 */
package com.lorrarex.doraemon.fragment.guide;

import android.support.v4.view.ViewPager;

import butterknife.ButterKnife;

import com.lorrarex.doraemon.R;
import com.viewpagerindicator.CirclePageIndicator;

public class GuideFragment$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, GuideFragment target, Object source) {
        target.viewPager = (ViewPager) finder.findRequiredView(source, R.id.main_guide_viewpager, "field 'viewPager'");
        target.indicator = (CirclePageIndicator) finder.findRequiredView(source, R.id.indicator, "field 'indicator'");
    }

    public static void reset(GuideFragment target) {
        target.viewPager = null;
        target.indicator = null;
    }
}
