/*
 * Abstract RelativeLayout base that calls initView from its constructor. Java runs that call
 * before any subclass field initializers. Subclasses call setAttributes to apply a minimum size in
 * dp and an optional background resource, and then a background color resolved from the attribute
 * set.
 */
package com.lorrarex.doraemon.customview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.lorrarex.doraemon.util.SystemUtils;

public abstract class CustomView extends RelativeLayout {

  protected int width;
  protected int height;
  protected int backgroundColor;
  protected int margin;
  protected int backgroundResId = -1;

  public boolean selected = false;

  public CustomView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView();
  }

  protected abstract void initView();

  protected void setAttributes(AttributeSet attrs) {
    setMinimumHeight(SystemUtils.dpToPx(this.height));
    setMinimumWidth(SystemUtils.dpToPx(this.width));
    if(backgroundResId != -1 && !isInEditMode())
      setBackgroundResource(backgroundResId);
    setBackgroundAttributes(attrs);
  }

  /**
   * Reads android:background first as a resource reference, then as a literal int, and otherwise
   * uses the backgroundColor field. In edit mode the literal is ignored.
   */
  protected void setBackgroundAttributes(AttributeSet attrs) {
    int backgroundColor = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "background", -1);

    if (backgroundColor != -1)
      setBackgroundColor(getResources().getColor(backgroundColor));
    else {
      backgroundColor = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "background", -1);

      if (backgroundColor != -1 && !isInEditMode())
        setBackgroundColor(backgroundColor);
      else
        setBackgroundColor(this.backgroundColor);
    }
  }

  // 在色块的基础上减法一个色彩值
  protected int darkenColor(int alpha) {
    // Takes 30 from each channel of the backgroundColor field and floors the result at 0. For
    // example, 0xFF805020 becomes r=98, g=50, b=2, with the alpha taken from the argument.
    int r = (backgroundColor >> 16) & 0xFF;
    int g = (backgroundColor >>  8) & 0xFF;
    int b = (backgroundColor >>  0) & 0xFF;

    r = r - 30 < 0 ? 0 : r - 30;
    g = g - 30 < 0 ? 0 : g - 30;
    b = b - 30 < 0 ? 0 : b - 30;

    return Color.argb(alpha, r, g, b);
  }
}
