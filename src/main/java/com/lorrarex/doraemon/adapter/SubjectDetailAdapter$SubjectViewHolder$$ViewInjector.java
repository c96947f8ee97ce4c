/*
 * Looks up each view of the subject card by id in source through ButterKnife's finder and stores
 * it in the matching SubjectViewHolder field, cast to that field's type. findRequiredView fails
 * with the quoted field description when an id is absent, so the card layout must hold all
 * thirteen ids. reset nulls the same thirteen fields so the holder drops its view references.
 */
package com.lorrarex.doraemon.adapter;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lorrarex.doraemon.R;
import com.lorrarex.doraemon.customview.TopicTextView;
import com.lorrarex.doraemon.customview.gif.GifImageView;

public class SubjectDetailAdapter$SubjectViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final SubjectDetailAdapter.SubjectViewHolder target, Object source) {
    target.cardBg = (RelativeLayout) finder.findRequiredView(source, R.id.card_bg, "field 'cardBg'");
    target.address = (TextView) finder.findRequiredView(source, R.id.card_address, "field 'address'");
    target.comments = (TextView) finder.findRequiredView(source, R.id.comments, "field 'comments'");
    target.views = (TextView) finder.findRequiredView(source, R.id.views, "field 'views'");
    target.likes = (TextView) finder.findRequiredView(source, R.id.likes, "field 'likes'");
    target.like = (ImageView) finder.findRequiredView(source, R.id.like, "field 'like'");
    // likeArea is a plain View field, so no cast is needed and any view type may carry this id.
    target.likeArea = finder.findRequiredView(source, R.id.like_area, "field 'likeArea'");
    target.cardContent = (TopicTextView) finder.findRequiredView(source, R.id.card_content, "field 'cardContent'");
    target.viewHistoryContainer = (RelativeLayout) finder.findRequiredView(source, R.id.view_history_layout, "field 'viewHistoryContainer'");
    target.loadingView = (GifImageView) finder.findRequiredView(source, R.id.loading_view, "field 'loadingView'");
    target.viewHistory = (TextView) finder.findRequiredView(source, R.id.view_history, "field 'viewHistory'");
    target.strokeView = (ImageView) finder.findRequiredView(source, R.id.stroke_view, "field 'strokeView'");
    target.more = (ImageView) finder.findRequiredView(source, R.id.more, "field 'more'");
  }

  /**
   * Clears the fields in the same order inject sets them; a field added to inject needs a matching
   * line here.
   */
  public static void reset(SubjectDetailAdapter.SubjectViewHolder target) {
    target.cardBg = null;
    target.address = null;
    target.comments = null;
    target.views = null;
    target.likes = null;
    target.like = null;
    target.likeArea = null;
    target.cardContent = null;
    target.viewHistoryContainer = null;
    target.loadingView = null;
    target.viewHistory = null;
    target.strokeView = null;
    target.more = null;
  }
}
