/*
 * Plays a GIF resource by decoding it into a Movie whenever a resource id arrives, either from
 * android:src in the layout or from setImageResource. Each onDraw then draws the frame for the
 * current time and schedules the next draw, so the animation keeps running while a usable Movie is
 * held. Without one, the ImageView draws its drawable as usual.
 */
package com.lorrarex.doraemon.customview.gif;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that plays its image resource when it is a GIF; other images are shown as they are.
 */
public class GifImageView extends ImageView {

    private Movie movie;
    private long movieStart;

    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Reads android:src straight from the attributes; 0 means none was given or it is not a
        // resource reference.
        int resId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "src", 0);
        if (resId != 0) {
            loadMovie(resId);
        }
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        loadMovie(resId);
    }

    private void loadMovie(int resId) {
        movie = Movie.decodeStream(getResources().openRawResource(resId));
        // 0 marks the clip as not started, so the next onDraw restarts it from its first frame.
        movieStart = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A null Movie, from a resource that does not decode as one, or a zero size falls back to
        // the plain ImageView drawing.
        if (movie == null || movie.width() == 0 || movie.height() == 0) {
            super.onDraw(canvas);
            return;
        }
        long now = SystemClock.uptimeMillis();
        // Taking the start time from the first real draw makes playback begin when the view
        // appears, not when the resource was set.
        if (movieStart == 0) {
            movieStart = now;
        }
        // A single-frame GIF reports 0, and 1000 keeps the modulo from dividing by zero; started
        // at 10000 and now 12500 with duration 800, the time is 100.
        int duration = movie.duration() > 0 ? movie.duration() : 1000;
        movie.setTime((int) ((now - movieStart) % duration));

        // Fits the whole frame and centres it: a 300x200 view and a 100x100 movie give scale 2 and
        // an offset of (50, 0).
        float scale = Math.min((float) getWidth() / movie.width(), (float) getHeight() / movie.height());
        canvas.save();
        canvas.translate((getWidth() - movie.width() * scale) / 2, (getHeight() - movie.height() * scale) / 2);
        canvas.scale(scale, scale);
        movie.draw(canvas, 0, 0);
        canvas.restore();
        postInvalidateOnAnimation();
    }
}
