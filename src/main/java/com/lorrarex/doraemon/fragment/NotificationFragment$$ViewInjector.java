/*
 * Binds NotificationFragment's four view fields by id from the inflated layout and clears them in
 * reset. findRequiredView receives the field name, so a view missing from the layout is reported
 * against the field that needed it.
 */
package com.lorrarex.doraemon.fragment;

import butterknife.ButterKnife;

import com.lorrarex.doraemon.R;
import com.lorrarex.doraemon.customview.gif.GifImageView;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

public class NotificationFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final NotificationFragment target, Object source) {
    target.pullToRefreshRecyclerView = (PullToRefreshRecyclerView) finder.findRequiredView(source, R.id.recycler_view, "field 'pullToRefreshRecyclerView'");
    target.nullBgRefreshScrollview = (PullToRefreshScrollView) finder.findRequiredView(source, R.id.null_bg_refresh_scrollview, "field 'nullBgRefreshScrollview'");
    target.retryView = finder.findRequiredView(source, R.id.retry, "field 'retryView'");
    target.loadingView = (GifImageView) finder.findRequiredView(source, R.id.loading_view, "field 'loadingView'");
  }

  /**
   * Nulls every bound field, so the fragment keeps no reference to the old view tree.
   */
  public static void reset(NotificationFragment target) {
    target.pullToRefreshRecyclerView = null;
    target.nullBgRefreshScrollview = null;
    target.retryView = null;
    target.loadingView = null;
  }
}
