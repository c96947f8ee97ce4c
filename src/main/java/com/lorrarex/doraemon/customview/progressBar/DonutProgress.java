/*
 * Draws a progress ring over the whole view: a faint full circle, then a pink arc whose sweep is
 * progress/max of 360 degrees, with the text centred inside. Each setter stores its value and
 * invalidates, so the next onDraw shows it. No value is checked or clamped.
 */
package com.lorrarex.doraemon.customview.progressBar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.lorrarex.doraemon.util.SystemUtils;

/**
 * A ring that fills clockwise from the top with the progress, and a text in its middle.
 */
public class DonutProgress extends View {

    private static final int UNFINISHED_COLOR = Color.parseColor("#33ffffff");
    private static final int FINISHED_COLOR = Color.parseColor("#ff4486");

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ring = new RectF();
    private final float strokeWidth = SystemUtils.dpToPx(4);
    private int max = 100;
    private int progress;
    private String text = "";

    public DonutProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(strokeWidth);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(SystemUtils.dpToPx(18));
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Half of the stroke lies outside its path, so insetting by half keeps the ring inside the
        // view.
        float inset = strokeWidth / 2;
        ring.set(inset, inset, getWidth() - inset, getHeight() - inset);
        ringPaint.setColor(UNFINISHED_COLOR);
        canvas.drawOval(ring, ringPaint);
        ringPaint.setColor(FINISHED_COLOR);
        // Starts at the top (-90) and sweeps clockwise, so progress 25 of 100 gives 90 degrees.
        // max must not be 0, since the sweep divides by it, and progress above max draws a full
        // ring.
        canvas.drawArc(ring, -90, (float) (360.0 * progress / max), false, ringPaint);
        // Centres the glyphs vertically. ascent is negative, so with ascent -14 and descent 4 the
        // baseline sits 5 px below the middle.
        float baseline = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(text, getWidth() / 2f, baseline, textPaint);
    }
}
