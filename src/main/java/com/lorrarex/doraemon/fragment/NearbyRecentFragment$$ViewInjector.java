/*
 * Binds NearbyRecentFragment's five view fields to their layout ids through ButterKnife's Finder,
 * casting each view to its field's type; reset clears them again. findRequiredView puts the field
 * description into its error when an id is not found in source, so every view listed here must
 * exist in the inflated layout.
 */
package com.lorrarex.doraemon.fragment;

import android.widget.ImageView;

import butterknife.ButterKnife;

import com.lorrarex.doraemon.R;
import com.lorrarex.doraemon.customview.TextTextView;

public class NearbyRecentFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.lorrarex.doraemon.fragment.NearbyRecentFragment target, Object source) {
    target.nearby = (ImageView) finder.findRequiredView(source, R.id.nearby, "field 'nearby'");
    target.recent = (ImageView) finder.findRequiredView(source, R.id.recent, "field 'recent'");
    target.nearbyRecent = finder.findRequiredView(source, R.id.nearby_recent, "field 'nearbyRecent'");
    target.nearbyText = (TextTextView) finder.findRequiredView(source, R.id.nearby_text, "field 'nearbyText'");
    target.recentText = (TextTextView) finder.findRequiredView(source, R.id.recent_text, "field 'recentText'");
  }

  /**
   * Nulls every bound field, so the fragment keeps no references to a discarded view hierarchy.
   */
  public static void reset(com.lorrarex.doraemon.fragment.NearbyRecentFragment target) {
    target.nearby = null;
    target.recent = null;
    target.nearbyRecent = null;
    target.nearbyText = null;
    target.recentText = null;
  }
}
