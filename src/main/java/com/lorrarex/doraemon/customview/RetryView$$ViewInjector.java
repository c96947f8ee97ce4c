/*
 * Binds the single retry_text view of a RetryView into retryText, and reset sets it back to null.
 * A missing id makes findRequiredView fail.
 */
package com.lorrarex.doraemon.customview;

import butterknife.ButterKnife;

import com.lorrarex.doraemon.R;

// 由Butter Knife生成
public class RetryView$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, RetryView target, Object source) {
    target.retryText = (android.widget.TextView) finder.findRequiredView(source, R.id.retry_text, "field 'retryText'");
  }

  public static void reset(RetryView target) {
    target.retryText = null;
  }
}
