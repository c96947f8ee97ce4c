/*
 * Binds the comment row's CommentItemView field from R.id.comment_view through ButterKnife's
 * finder, and reset clears that field.
 */
package com.lorrarex.doraemon.adapter;

import butterknife.ButterKnife;

import com.lorrarex.doraemon.R;
import com.lorrarex.doraemon.customview.CommentItemView;

public class SubjectDetailAdapter$CommentViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final SubjectDetailAdapter.CommentViewHolder target, Object source) {
    // The quoted field name goes into the error findRequiredView raises when the id is absent.
    target.commentItemView = (CommentItemView) finder.findRequiredView(source, R.id.comment_view, "field 'commentItemView'");
  }

  public static void reset(SubjectDetailAdapter.CommentViewHolder target) {
    target.commentItemView = null;
  }
}
