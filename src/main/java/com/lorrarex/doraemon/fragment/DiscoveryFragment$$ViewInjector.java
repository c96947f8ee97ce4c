/*
 * Assigns DiscoveryFragment's three view fields from the inflated root, and reset sets them back
 * to null. ButterKnife.inject in onCreateView calls inject.
 */
package com.lorrarex.doraemon.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.lorrarex.doraemon.R;

public class DiscoveryFragment$$ViewInjector {
  /**
   * Each view is found by its id through findRequiredView and cast to its field's type.
   */
  public static void inject(ButterKnife.Finder finder, final com.lorrarex.doraemon.fragment.DiscoveryFragment target, Object source) {
    target.homeView = finder.findRequiredView(source, R.id.home, "field 'homeView'");
    target.refreshView = finder.findRequiredView(source, R.id.refresh, "field 'refreshView'");
    target.bellNotificationView = ((com.lorrarex.doraemon.customview.BellNotificationButtonFloat) finder.findRequiredView(source, R.id.bell_notification, "field 'bellNotificationView'"));
  }

  public static void reset(com.lorrarex.doraemon.fragment.DiscoveryFragment target) {
    target.homeView = null;
    target.refreshView = null;
    target.bellNotificationView = null;
  }
}
