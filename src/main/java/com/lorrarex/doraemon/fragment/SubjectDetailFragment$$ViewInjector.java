/*
 * Binds the ten view fields of SubjectDetailFragment from an inflated layout with ButterKnife and
 * clears them again. inject must run before the fragment touches any of these fields. reset
 * returns them to null.
 */
package com.lorrarex.doraemon.fragment;

import butterknife.ButterKnife;

import com.lorrarex.doraemon.R;

public class SubjectDetailFragment$$ViewInjector {
  /**
   * Each field is looked up by its layout id and cast to the field's type. The quoted text names
   * the field in the error ButterKnife reports when a required id is missing from the source view.
   */
  public static void inject(ButterKnife.Finder finder, final com.lorrarex.doraemon.fragment.SubjectDetailFragment target, Object source) {
    target.pictureImage = (android.widget.ImageView) finder.findRequiredView(source, R.id.picture, "field 'pictureImage'");
    target.pullToZoomListView = (com.lorrarex.doraemon.customview.PullToZoomListView) finder.findRequiredView(source, R.id.pull_to_zoom_list_view, "field 'pullToZoomListView'");
    target.normalListView = (android.widget.ListView) finder.findRequiredView(source, R.id.normal_list_view, "field 'normalListView'");
    target.commentButton = (com.lorrarex.doraemon.customview.ripple.ButtonFloat) finder.findRequiredView(source, R.id.comment, "field 'commentButton'");
    target.commentEditText = (android.widget.EditText) finder.findRequiredView(source, R.id.comment_edittext, "field 'commentEditText'");
    target.editContainer = (android.widget.RelativeLayout) finder.findRequiredView(source, R.id.edit_layout, "field 'editContainer'");
    target.moreWords = (android.widget.TextView) finder.findRequiredView(source, R.id.more_words, "field 'moreWords'");
    target.sendCommentButton = (android.widget.Button) finder.findRequiredView(source, R.id.comment_send_btn, "field 'sendCommentButton'");
    target.loadingContainer = (android.widget.RelativeLayout) finder.findRequiredView(source, R.id.loading_layout, "field 'loadingContainer'");
    target.bellNotificationView = (com.lorrarex.doraemon.customview.BellNotificationButtonFloat) finder.findRequiredView(source, R.id.bell_notification, "field 'bellNotificationView'");
  }

  /**
   * Drops every view reference this class set, so none of them is held after the view hierarchy
   * goes away.
   */
  public static void reset(com.lorrarex.doraemon.fragment.SubjectDetailFragment target) {
    target.pictureImage = null;
    target.pullToZoomListView = null;
    target.normalListView = null;
    target.commentButton = null;
    target.commentEditText = null;
    target.editContainer = null;
    target.moreWords = null;
    target.sendCommentButton = null;
    target.loadingContainer = null;
    target.bellNotificationView = null;
  }
}
