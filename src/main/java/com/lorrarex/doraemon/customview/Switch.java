/*
 * Draws a rounded track coloured by the checked state, with a white thumb whose x comes from
 * position, a value from 0 (off) to 1 (on). setChecked sets checked at once and moves position
 * either directly or through a 150 ms animation, redrawing on each step. performClick flips the
 * state and then tells the listener the new value.
 */
package com.lorrarex.doraemon.customview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.lorrarex.doraemon.util.SystemUtils;

/**
 * An on/off switch: a click flips it and tells the listener.
 */
public class Switch extends View {

    private static final int ON_COLOR = Color.parseColor("#ffd928");
    private static final int OFF_COLOR = Color.parseColor("#cccccc");

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private boolean checked;
    private float position;
    private ValueAnimator animator;
    private OnSwitchListener listener;

    public Switch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public void setChecked(boolean checked, boolean animate) {
        this.checked = checked;
        // Cancelling first means a quick second toggle animates from the current position, rather
        // than two animators both writing to position.
        if (animator != null) {
            animator.cancel();
        }
        float target = checked ? 1f : 0f;
        if (animate) {
            animator = ValueAnimator.ofFloat(position, target).setDuration(150);
            animator.addUpdateListener(animation -> {
                position = (float) animation.getAnimatedValue();
                invalidate();
            });
            animator.start();
        } else {
            position = target;
            invalidate();
        }
    }

    public void setOnSwitchListener(OnSwitchListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean performClick() {
        // checked is already flipped when the listener reads it, even though the thumb is still
        // moving.
        setChecked(!checked, true);
        if (listener != null) {
            listener.onSwitch(checked);
        }
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The preferred size is 52x32dp. resolveSize honours any exact or at-most limit from the
        // parent.
        setMeasuredDimension(resolveSize(SystemUtils.dpToPx(52), widthMeasureSpec),
                resolveSize(SystemUtils.dpToPx(32), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float radius = height / 2;
        track.set(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + width, getPaddingTop() + height);
        // The colour follows checked rather than position, so it changes at once when the switch
        // is toggled.
        paint.setColor(checked ? ON_COLOR : OFF_COLOR);
        canvas.drawRoundRect(track, radius, radius, paint);
        paint.setColor(Color.WHITE);
        // The thumb centre runs from radius to width - radius. For example, with a 52-wide,
        // 32-high track it sits at 16 when off and 36 when on.
        float thumbX = track.left + radius + (width - height) * position;
        // The thumb radius is 80% of half the height, leaving a rim of track around it.
        canvas.drawCircle(thumbX, track.top + radius, radius * 0.8f, paint);
    }

    public interface OnSwitchListener {
        void onSwitch(boolean checked);
    }
}
