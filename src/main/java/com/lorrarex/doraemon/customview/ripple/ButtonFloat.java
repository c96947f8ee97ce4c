/*
 * Builds the floating button as a layout holding one centred ImageView, filled from android:src,
 * over a circular GradientDrawable background. setBackgroundColor rebuilds that circle and
 * remembers the colour. drawableStateChanged recolours the same circle whenever the pressed state
 * changes.
 */
package com.lorrarex.doraemon.customview.ripple;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.lorrarex.doraemon.customview.CustomView;

/**
 * A round floating button: an icon (the layout's android:src) on a circle of the layout's
 * android:background colour, darkened while pressed.
 */
public class ButtonFloat extends CustomView {

    protected ImageView icon;
    private GradientDrawable circle;

    public ButtonFloat(Context context, AttributeSet attrs) {
        super(context, attrs);
        int iconResId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "src", 0);
        if (iconResId != 0) {
            // icon is assigned only in initView, so this relies on initView having run during
            // super(context, attrs).
            icon.setImageResource(iconResId);
        }
        width = 56;
        height = 56;
        backgroundColor = Color.parseColor("#1E88E5");
        setAttributes(attrs);
    }

    @Override
    protected void initView() {
        icon = new ImageView(getContext());
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_IN_PARENT, TRUE);
        addView(icon, params);
    }

    @Override
    public void setBackgroundColor(int color) {
        backgroundColor = color;
        // A new drawable is built on every call, and drawableStateChanged recolours this instance
        // afterwards.
        circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(isPressed() ? darkenColor(Color.alpha(color)) : color);
        setBackgroundDrawable(circle);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // circle stays null until setBackgroundColor first runs, so state changes before then are
        // ignored.
        if (circle != null) {
            circle.setColor(isPressed() ? darkenColor(Color.alpha(backgroundColor)) : backgroundColor);
        }
    }
}
