/*
 * Binds and clears the four extra child views that RecentSubjectItemView adds to its base class.
 */
package com.lorrarex.doraemon.customview;

import butterknife.ButterKnife;

import com.lorrarex.doraemon.R;

// 由Butter Knife生成
public class RecentSubjectItemView$$ViewInjector {
  /**
   * The BaseSubjectItemView bindings run first, so the inherited fields are set before this
   * class's own. timeView is the card_details_layout_top container and stays an untyped View.
   */
  public static void inject(ButterKnife.Finder finder, RecentSubjectItemView target, Object source) {
    BaseSubjectItemView$$ViewInjector.inject(finder, target, source);
    target.time = (android.widget.TextView) finder.findRequiredView(source, R.id.time, "field 'time'");
    target.timeText = (android.widget.TextView) finder.findRequiredView(source, R.id.time_text, "field 'timeText'");
    target.timeView = finder.findRequiredView(source, R.id.card_details_layout_top, "field 'timeView'");
    target.location = (android.widget.TextView) finder.findRequiredView(source, R.id.location, "field 'location'");
  }

  public static void reset(RecentSubjectItemView target) {
    // The inherited fields are cleared through the base injector before this class's own fields
    // are nulled.
    BaseSubjectItemView$$ViewInjector.reset(target);
    target.time = null;
    target.timeText = null;
    target.timeView = null;
    target.location = null;
  }
}
