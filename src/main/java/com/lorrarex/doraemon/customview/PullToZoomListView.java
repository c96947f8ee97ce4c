/*
 * Handles vertical drags itself in dispatchTouchEvent. When the list is at its top and the finger
 * moves down, it takes over the gesture, lengthens the header and scales the picture by the same
 * distance. On release it animates both back to rest. The picture is looked up in the parent on
 * attach, so it must be a sibling with id picture.
 */
package com.lorrarex.doraemon.customview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.lorrarex.doraemon.R;
import com.lorrarex.doraemon.util.SystemUtils;

/**
 * A ListView over the picture beside it (id {@code picture}), headed by a clear space through which
 * the picture shows. Pulling the list down at its top lengthens that space and zooms the picture;
 * a release pulled far enough is reported.
 */
public class PullToZoomListView extends ListView {

    private final View header;
    /**
     * The header starts at 150dp, and a release counts only once the pull passes 60dp.
     */
    private final int headerHeight = SystemUtils.dpToPx(150);
    private final int releaseThreshold = SystemUtils.dpToPx(60);
    private View picture;
    private OnTouchReleaseListener touchReleaseListener;
    private ValueAnimator resetAnimator;
    private boolean pulling;
    private float lastY;
    private float pullDistance;

    public PullToZoomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        header = new View(context);
        header.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, headerHeight));
        // The header is added as not selectable and with no data, so taps reach only the listener
        // set through setOnHeaderClickListener.
        addHeaderView(header, null, false);
    }

    public void setOnHeaderClickListener(OnClickListener listener) {
        header.setOnClickListener(listener);
    }

    public void setOnTouchReleaseListener(OnTouchReleaseListener listener) {
        touchReleaseListener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        picture = ((View) getParent()).findViewById(R.id.picture);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - lastY;
                lastY = ev.getY();
                // A pull starts only on a downward move while the header is fully shown. A
                // negative header.getTop() means it is partly scrolled off.
                if (!pulling && dy > 0 && getFirstVisiblePosition() == 0 && header.getTop() >= 0) {
                    startPull(ev);
                }
                if (pulling) {
                    // Half the finger movement is applied, clamped at 0. For example, a 40px drag
                    // adds 20px.
                    setPullDistance(Math.max(0, pullDistance + dy / 2));
                    // Returning true keeps the list from scrolling while the pull lasts.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pulling) {
                    pulling = false;
                    // The listener fires before the reset animation starts, and only for pulls
                    // past the threshold.
                    if (pullDistance > releaseThreshold && touchReleaseListener != null) {
                        touchReleaseListener.onTouchRelease();
                    }
                    // The header and picture ease back to rest over 200 ms through
                    // setPullDistance.
                    resetAnimator = ValueAnimator.ofFloat(pullDistance, 0).setDuration(200);
                    resetAnimator.addUpdateListener(animation -> setPullDistance((float) animation.getAnimatedValue()));
                    resetAnimator.start();
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void startPull(MotionEvent ev) {
        pulling = true;
        if (resetAnimator != null) {
            resetAnimator.cancel();
        }
        picture.setPivotX(picture.getWidth() / 2f);
        // Scaling about the top centre keeps the picture's top edge in place as it grows.
        picture.setPivotY(0);
        // the list and its children stop tracking this gesture
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.dispatchTouchEvent(cancel);
        cancel.recycle();
    }

    private void setPullDistance(float distance) {
        pullDistance = distance;
        ViewGroup.LayoutParams params = header.getLayoutParams();
        params.height = headerHeight + (int) distance;
        header.setLayoutParams(params);
        // Scale is 1 + distance / height. For example, a 300px picture pulled 60px scales to 1.2.
        // A picture that is not yet measured stays at 1.
        float scale = picture.getHeight() > 0 ? 1 + distance / picture.getHeight() : 1;
        picture.setScaleX(scale);
        picture.setScaleY(scale);
    }

    public interface OnTouchReleaseListener {
        void onTouchRelease();
    }
}
