package com.lorrarex.doraemon.customview;

import android.os.Handler;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

class NetworkImageViewClosure implements ImageLoader.ImageListener {
    final NetworkImageView imageView;
    final boolean postImmediateResponse;

    NetworkImageViewClosure(NetworkImageView imageView, boolean postImmediateResponse) {
        this.imageView = imageView;
        this.postImmediateResponse = postImmediateResponse;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (imageView.errorImageResId != 0 && imageView.getTag() != null && imageView.getTag() instanceof String
                && imageView.url.equals(imageView.getTag())) {
            imageView.setImageResource(imageView.errorImageResId);
        }
        if (imageView.loadListener != null) {
            imageView.loadListener.onLoadFinished();
        }
        imageView.loadFinished = true;
    }

    @Override
    public void onResponse(final ImageLoader.ImageContainer response, boolean isImmediate) {
        // Immediate responses are handed back later through the view's message queue
        if (isImmediate && postImmediateResponse) {
            imageView.post(new Runnable() {
                @Override
                public void run() {
                    onResponse(response, false);
                }
            });
        } else if (imageView.getTag() != null && imageView.getTag() instanceof String
                && imageView.url.equals(imageView.getTag())) {
            if (response.getBitmap() != null) {
                imageView.setImageBitmap(response.getBitmap());
                if (imageView.loadListener != null) {
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            imageView.loadListener.onLoadFinished();
                        }
                    });
                }
                imageView.loadFinished = true;
            } else {
                imageView.showDefaultImage();
            }
        }
    }
}
