/*
 * Fetches a bitmap for a url through a volley ImageLoader, waiting until the view has a size so
 * the request can be scaled to it. setImageUrl stores the url and loader and tries a load;
 * onLayout tries again once the size is known. ResponseListener applies a result only while the
 * view's tag is a String equal to the url, then sets loadFinished so later layout passes do not
 * reload. setLoadedImage skips the network and takes a bitmap directly. onDetachedFromWindow
 * cancels a request that has not finished.
 */
package com.lorrarex.doraemon.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.lorrarex.doraemon.image.DoraemonImageLoader;

/**
 * An ImageView that loads its url through a volley ImageLoader once it is laid out, and keeps
 * showing its default image (the layout's android:src) until the bitmap arrives.
 */
public class NetworkImageView extends ImageView {

    String url;
    int defaultImageResId;
    int errorImageResId;
    boolean loadFinished;
    LoadListener loadListener;
    private ImageLoader imageLoader;
    private ImageLoader.ImageContainer imageContainer;

    public NetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Reads android:src by namespace from the layout attributes. The value is 0 when absent,
        // which showDefaultImage treats as having no default image.
        defaultImageResId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "src", 0);
    }

    public void setImageUrl(String url, ImageLoader imageLoader) {
        this.url = url;
        this.imageLoader = imageLoader;
        // Cleared so that loadImageIfNecessary does not return early for the new url.
        loadFinished = false;
        loadImageIfNecessary(false);
    }

    public void setLoadedImage(String url, Bitmap bitmap, ImageLoader imageLoader) {
        // Cancels any pending request so it can no longer deliver over the bitmap given here.
        if (imageContainer != null) {
            imageContainer.cancelRequest();
            imageContainer = null;
        }
        this.url = url;
        this.imageLoader = imageLoader;
        setImageBitmap(bitmap);
        loadFinished = true;
        if (loadListener != null) {
            loadListener.onLoadFinished();
        }
    }

    public void setLoadImageCallback(DoraemonImageLoader.LoadImageCallback callback) {
        // Adapts the callback to LoadListener with a method reference, replacing any earlier
        // listener.
        loadListener = callback::onLoaded;
    }

    void showDefaultImage() {
        if (defaultImageResId != 0) {
            setImageResource(defaultImageResId);
        }
    }

    void loadImageIfNecessary(boolean isInLayoutPass) {
        // loadFinished stops a reload on every layout pass once the image is in place.
        if (loadFinished || imageLoader == null) {
            return;
        }
        ViewGroup.LayoutParams params = getLayoutParams();
        boolean wrapWidth = params != null && params.width == ViewGroup.LayoutParams.WRAP_CONTENT;
        boolean wrapHeight = params != null && params.height == ViewGroup.LayoutParams.WRAP_CONTENT;
        // An unmeasured view waits for onLayout, since the request could not be scaled yet. It
        // goes ahead at zero size only when both dimensions are wrap_content.
        if (getWidth() == 0 && getHeight() == 0 && !(wrapWidth && wrapHeight)) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            if (imageContainer != null) {
                imageContainer.cancelRequest();
                imageContainer = null;
            }
            showDefaultImage();
            return;
        }
        // If the same url is already requested or loaded, there is nothing to do. A different url
        // cancels the old request and shows the default image first.
        if (imageContainer != null && imageContainer.getRequestUrl() != null) {
            if (imageContainer.getRequestUrl().equals(url)) {
                return;
            }
            imageContainer.cancelRequest();
            showDefaultImage();
        }
        // A wrap_content side is passed as 0, which volley's ImageLoader takes as no size limit on
        // that side.
        imageContainer = imageLoader.get(url, new ResponseListener(this, isInLayoutPass),
                wrapWidth ? 0 : getWidth(), wrapHeight ? 0 : getHeight(), getScaleType());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        loadImageIfNecessary(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        // A finished image keeps its container; only a pending request is dropped.
        if (imageContainer != null && !loadFinished) {
            imageContainer.cancelRequest();
            imageContainer = null;
        }
        super.onDetachedFromWindow();
    }

    interface LoadListener {
        void onLoadFinished();
    }

    static class ResponseListener implements ImageLoader.ImageListener {
        final NetworkImageView imageView;
        final boolean postImmediateResponse;

        ResponseListener(NetworkImageView imageView, boolean postImmediateResponse) {
            this.imageView = imageView;
            this.postImmediateResponse = postImmediateResponse;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // The error image is applied under the same tag-equals-url guard that onResponse uses.
            if (imageView.errorImageResId != 0 && imageView.getTag() != null && imageView.getTag() instanceof String
                    && imageView.url.equals(imageView.getTag())) {
                imageView.setImageResource(imageView.errorImageResId);
            }
            if (imageView.loadListener != null) {
                imageView.loadListener.onLoadFinished();
            }
            // This is set after an error too, so later layouts do not retry until setImageUrl is
            // called again.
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
                // Volley's immediate response carries a null bitmap when nothing is cached. In
                // that case the default image stays until the real response arrives.
                if (response.getBitmap() != null) {
                    imageView.setImageBitmap(response.getBitmap());
                    if (imageView.loadListener != null) {
                        // The listener runs from a later message, after setImageBitmap has taken
                        // effect. new Handler() binds to the looper of the calling thread.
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
}
