/*
 * Binds a subject item's comment, like and view counters and its like icon. The base item view's
 * injector runs first, both when binding and when resetting, so the inherited fields are handled
 * before these four.
 */
package com.lorrarex.doraemon.customview;

import butterknife.ButterKnife;

import com.lorrarex.doraemon.R;

public class SubjectItemView$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, SubjectItemView target, Object source) {
    BaseSubjectItemView$$ViewInjector.inject(finder, target, source);
    target.commentsText = (android.widget.TextView) finder.findRequiredView(source, R.id.comments, "field 'commentsText'");
    target.likesText = (android.widget.TextView) finder.findRequiredView(source, R.id.likes, "field 'likesText'");
    target.viewsText = (android.widget.TextView) finder.findRequiredView(source, R.id.views, "field 'viewsText'");
    target.likeImage = (android.widget.ImageView) finder.findRequiredView(source, R.id.like, "field 'likeImage'");
  }

  public static void reset(SubjectItemView target) {
    BaseSubjectItemView$$ViewInjector.reset(target);
    target.commentsText = null;
    target.likesText = null;
    target.viewsText = null;
    target.likeImage = null;
  }
}
