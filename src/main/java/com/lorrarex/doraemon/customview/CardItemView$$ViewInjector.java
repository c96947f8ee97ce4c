/*
 * Fills CardItemView's eight view fields. inject resolves each id from source through the finder,
 * which treats every lookup as required and names the field in its failure message. It then casts
 * each view to the field's type: the content TopicTextView, the image, background and like
 * ImageViews, and the address, comment, view and like-count TextViews. reset clears the same eight
 * fields to null so the target no longer holds those views.
 */
package com.lorrarex.doraemon.customview;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lorrarex.doraemon.R;

public class CardItemView$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final CardItemView target, Object source) {
    target.cardContent = (TopicTextView) finder.findRequiredView(source, R.id.card_content, "field 'cardContent'");
    target.cardImg = (ImageView) finder.findRequiredView(source, R.id.card_img, "field 'cardImg'");
    target.address = (TextView) finder.findRequiredView(source, R.id.card_address, "field 'address'");
    target.comments = (TextView) finder.findRequiredView(source, R.id.comments, "field 'comments'");
    target.views = (TextView) finder.findRequiredView(source, R.id.views, "field 'views'");
    target.likes = (TextView) finder.findRequiredView(source, R.id.likes, "field 'likes'");
    target.like = (ImageView) finder.findRequiredView(source, R.id.like, "field 'like'");
    target.cardBg = (ImageView) finder.findRequiredView(source, R.id.card_bg, "field 'cardBg'");
  }

  public static void reset(CardItemView target) {
    target.cardContent = null;
    target.cardImg = null;
    target.address = null;
    target.comments = null;
    target.views = null;
    target.likes = null;
    target.like = null;
    target.cardBg = null;
  }
}
