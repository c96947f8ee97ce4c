/*
 * Attaches a PhotoViewAttacher, which handles zoom and pan gestures, to a NetworkImageView and
 * forwards tap listeners to it. The attacher is refreshed whenever a drawable or resource is set,
 * so it adapts to each new image.
 */
package com.lorrarex.doraemon.customview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * A NetworkImageView that can be zoomed and panned, through a PhotoViewAttacher.
 */
public class PhotoView extends NetworkImageView {

    private final PhotoViewAttacher attacher;

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        attacher = new PhotoViewAttacher(this);
    }

    public void setOnViewTapListener(PhotoViewAttacher.OnViewTapListener listener) {
        attacher.setOnViewTapListener(listener);
    }

    public void setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener listener) {
        attacher.setOnPhotoTapListener(listener);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // ImageView's constructor may set the src drawable before this class assigns attacher, so
        // attacher can still be null here.
        if (attacher != null) {
            attacher.update();
        }
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        if (attacher != null) {
            attacher.update();
        }
    }
}
