/*
 * Binds the views of MultiCardFragment's layout to its fields and clears them again. inject looks
 * up each view by resource id in the given source through ButterKnife's Finder, casts it to the
 * field's declared type and stores it on the fragment. reset nulls the same twelve fields.
 * MultiCardFragment calls ButterKnife.inject right after inflating, before it touches any of these
 * fields.
 */
package com.lorrarex.doraemon.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.lorrarex.doraemon.R;

public class MultiCardFragment$$ViewInjector {
  /**
   * Every lookup is a required one: if an id is missing from the layout, findRequiredView fails
   * and the quoted field description names the binding in the error. A renamed id or field must
   * therefore be changed here as well.
   */
  public static void inject(ButterKnife.Finder finder, final com.lorrarex.doraemon.fragment.MultiCardFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.count_down_progress, "field 'countDownProgressView'");
    target.countDownProgressView = (com.lorrarex.doraemon.customview.CountDownProgressView) view;
    view = finder.findRequiredView(source, R.id.card_container, "field 'cardContainer'");
    target.cardContainer = (com.lorrarex.doraemon.customview.cardstack.CardContainer) view;
    view = finder.findRequiredView(source, R.id.message, "field 'messageImageView'");
    target.messageImageView = (android.widget.ImageView) view;
    view = finder.findRequiredView(source, R.id.unread_message_num, "field 'unreadMessageView'");
    target.unreadMessageView = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.mine, "field 'mineImageView'");
    target.mineImageView = (android.widget.ImageView) view;
    view = finder.findRequiredView(source, R.id.add_subject, "field 'addSubject'");
    // addSubject, discoverView and retryView stay plain View with no cast, because the fragment
    // only attaches click listeners to them or toggles their visibility.
    target.addSubject = view;
    view = finder.findRequiredView(source, R.id.discover, "field 'discoverView'");
    target.discoverView = view;
    view = finder.findRequiredView(source, R.id.discover_more, "field 'discoverMore'");
    target.discoverMore = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.discover_here, "field 'discoverHere'");
    target.discoverHere = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.like, "field 'likeView'");
    target.likeView = (android.widget.ImageView) view;
    view = finder.findRequiredView(source, R.id.retry, "field 'retryView'");
    target.retryView = view;
    view = finder.findRequiredView(source, R.id.loading_view, "field 'loadingView'");
    target.loadingView = (com.lorrarex.doraemon.customview.gif.GifImageView) view;
  }

  public static void reset(com.lorrarex.doraemon.fragment.MultiCardFragment target) {
    target.countDownProgressView = null;
    target.cardContainer = null;
    target.messageImageView = null;
    target.unreadMessageView = null;
    target.mineImageView = null;
    target.addSubject = null;
    target.discoverView = null;
    target.discoverMore = null;
    target.discoverHere = null;
    target.likeView = null;
    target.retryView = null;
    target.loadingView = null;
  }
}
