/*
 * Binds BaseSubjectListFragment's package-visible view fields to views in the inflated layout, and
 * clears them again. ButterKnife.inject calls inject with the root view as source, and every
 * lookup goes through findRequiredView. Each lookup passes a description string that identifies
 * the field.
 */
package com.lorrarex.doraemon.fragment;

import butterknife.ButterKnife;

import com.lorrarex.doraemon.R;

public class BaseSubjectListFragment$$ViewInjector {
  /**
   * Each view is looked up by its resource id and cast to the field's declared type, so a layout
   * whose view has a different class fails on the cast.
   */
  public static void inject(ButterKnife.Finder finder, final com.lorrarex.doraemon.fragment.BaseSubjectListFragment target, Object source) {
    target.pullToRefreshRecyclerView = ((com.lorrarex.doraemon.customview.PullToRefreshHorizontalRecyclerView) finder.findRequiredView(source, R.id.recycler_view, "field 'pullToRefreshRecyclerView'"));
    target.nullBgRefreshScrollview = ((com.handmark.pulltorefresh.library.PullToRefreshScrollView) finder.findRequiredView(source, R.id.null_bg_refresh_scrollview, "field 'nullBgRefreshScrollview'"));
    target.subjectTopLayout = finder.findRequiredView(source, R.id.subject_top_layout, "field 'subjectTopLayout'");
    target.bellNotificationView = ((com.lorrarex.doraemon.customview.BellNotificationButtonFloat) finder.findRequiredView(source, R.id.bell_notification, "field 'bellNotificationView'"));
    target.settingView = finder.findRequiredView(source, R.id.setting, "field 'settingView'");
    target.initLoadingView = finder.findRequiredView(source, R.id.init_loading_view, "field 'initLoadingView'");
    target.retryView = finder.findRequiredView(source, R.id.retry, "field 'retryView'");
    target.addSubjectButton = ((com.lorrarex.doraemon.customview.ripple.ButtonFloat) finder.findRequiredView(source, R.id.add_subject, "field 'addSubjectButton'"));
  }

  /**
   * Sets every bound field back to null so the fragment holds no views after reset.
   */
  public static void reset(com.lorrarex.doraemon.fragment.BaseSubjectListFragment target) {
    target.pullToRefreshRecyclerView = null;
    target.nullBgRefreshScrollview = null;
    target.subjectTopLayout = null;
    target.bellNotificationView = null;
    target.settingView = null;
    target.initLoadingView = null;
    target.retryView = null;
    target.addSubjectButton = null;
  }
}
