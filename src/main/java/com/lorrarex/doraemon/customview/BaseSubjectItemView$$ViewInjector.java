/*
 * Fills BaseSubjectItemView's three view fields. inject looks up each id in source through the
 * finder, which requires the view to exist, and casts it to the field's type; reset sets the same
 * fields back to null.
 */
package com.lorrarex.doraemon.customview;

import butterknife.ButterKnife;

import com.lorrarex.doraemon.R;
import com.makeramen.roundedimageview.RoundedImageView;

public class BaseSubjectItemView$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final BaseSubjectItemView target, Object source) {
    target.topicContent = (TopicTextView) finder.findRequiredView(source, R.id.topic_content, "field 'topicContent'");
    target.topicBg = (RoundedImageView) finder.findRequiredView(source, R.id.topic_bg, "field 'topicBg'");
    target.topicImg = (RoundedImageView) finder.findRequiredView(source, R.id.topic_img, "field 'topicImg'");
  }

  public static void reset(BaseSubjectItemView target) {
    target.topicContent = null;
    target.topicBg = null;
    target.topicImg = null;
  }
}
