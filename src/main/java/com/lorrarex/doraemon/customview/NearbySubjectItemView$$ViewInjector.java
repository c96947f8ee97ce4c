/*
 * Runs the BaseSubjectItemView injector first so the inherited fields are bound, then binds the
 * distance TextView. reset clears the fields in the same order.
 */
package com.lorrarex.doraemon.customview;

import butterknife.ButterKnife;

import com.lorrarex.doraemon.R;

public class NearbySubjectItemView$$ViewInjector
    {
        public static void inject(ButterKnife.Finder finder, final com.lorrarex.doraemon.customview.NearbySubjectItemView target, Object source) {
            BaseSubjectItemView$$ViewInjector.inject(finder, target, source);
            target.distance = (android.widget.TextView) finder.findRequiredView(source, R.id.distance, "field 'distance'");
        }

        public static void reset(com.lorrarex.doraemon.customview.NearbySubjectItemView target) {
            BaseSubjectItemView$$ViewInjector.reset(target);
            target.distance = null;
        }
    }
