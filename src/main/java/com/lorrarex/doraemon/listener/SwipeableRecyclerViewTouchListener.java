/*
 * Runs one gesture state machine for both RecyclerView touch hooks. ACTION_DOWN records the row,
 * its adapter position and the start point and opens a VelocityTracker. ACTION_MOVE decides once
 * whether the gesture is a sideways swipe, then drags and fades the row. ACTION_UP or
 * ACTION_CANCEL animates the row out or back, and reset clears the state. Returning true from a
 * move makes RecyclerView send the rest of the gesture to onTouchEvent, where the same handler
 * carries on.
 */
package com.lorrarex.doraemon.listener;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Lets a row of a RecyclerView be swiped sideways out of the list. A row dragged past half its width,
 * or flung sideways, slides out; the listener hears onSwiped when it is let go and onDismissed once
 * it is out, and is expected to remove it from the adapter then.
 */
public class SwipeableRecyclerViewTouchListener implements RecyclerView.OnItemTouchListener {

    public interface SwipeListener {

        /**
         * Asked at touch-down; false leaves the row to normal scrolling and clicks.
         */
        boolean canSwipe(int position);

        /**
         * Called when the slide-out animation ends, with a one-element array holding the position
         * recorded at touch-down.
         */
        void onDismissed(RecyclerView recyclerView, int[] reverseSortedPositions);

        /**
         * Called on release, before the slide-out animation starts.
         */
        void onSwiped(RecyclerView recyclerView, int[] reverseSortedPositions);
    }

    private final RecyclerView recyclerView;
    private final SwipeListener swipeListener;
    private final int touchSlop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    private final long animationTime;

    private View downView;
    private int downPosition;
    private float downX;
    private float downY;
    private boolean swiping;
    private VelocityTracker velocityTracker;

    public SwipeableRecyclerViewTouchListener(RecyclerView recyclerView, SwipeListener swipeListener) {
        this.recyclerView = recyclerView;
        this.swipeListener = swipeListener;
        ViewConfiguration configuration = ViewConfiguration.get(recyclerView.getContext());
        touchSlop = configuration.getScaledTouchSlop();
        // Sixteen times the platform minimum, so only quick flicks count as flings; a platform
        // minimum of 50 px/s becomes 800.
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 16;
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        // config_shortAnimTime, in milliseconds, times both the slide-out and the slide-back.
        animationTime = recyclerView.getResources().getInteger(android.R.integer.config_shortAnimTime);
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent event) {
        // True only while a swipe is under way, so taps and vertical scrolls stay with the
        // RecyclerView.
        return handleTouchEvent(event);
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent event) {
        handleTouchEvent(event);
    }

    /**
     * Left empty, so a child's request does not stop this listener from tracking.
     */
    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    private boolean handleTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Drops any tracker and row left over from a gesture that never ended with UP or
                // CANCEL.
                reset();
                View view = recyclerView.findChildViewUnder(event.getX(), event.getY());
                if (view != null) {
                    int position = recyclerView.getChildAdapterPosition(view);
                    // NO_POSITION covers a row whose adapter position is not known, such as one
                    // being removed.
                    if (position != RecyclerView.NO_POSITION && swipeListener.canSwipe(position)) {
                        downView = view;
                        downPosition = position;
                        downX = event.getX();
                        downY = event.getY();
                        velocityTracker = VelocityTracker.obtain();
                        velocityTracker.addMovement(event);
                    }
                }
                // Never intercepts on down, so a plain tap still reaches the row.
                return false;

            case MotionEvent.ACTION_MOVE:
                if (downView == null) {
                    return false;
                }
                velocityTracker.addMovement(event);
                float deltaX = event.getX() - downX;
                float deltaY = event.getY() - downY;
                // A swipe starts once horizontal travel passes the touch slop while vertical
                // travel stays under half of it: dx 40 and dy 15 with a slop of 16 qualifies, but
                // dx 40 and dy 25 does not.
                if (!swiping && Math.abs(deltaX) > touchSlop && Math.abs(deltaY) < Math.abs(deltaX) / 2) {
                    swiping = true;
                    // Keeps ancestors from taking the gesture once it has become a swipe.
                    recyclerView.getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (swiping) {
                    downView.setTranslationX(deltaX);
                    // Fades to nothing at half the row's width; dragging 100 px on a 400 px row
                    // gives alpha 0.5.
                    downView.setAlpha(Math.max(0f, 1f - 2f * Math.abs(deltaX) / downView.getWidth()));
                }
                return swiping;

            case MotionEvent.ACTION_UP:
                if (downView != null && swiping) {
                    velocityTracker.addMovement(event);
                    // 1000 gives pixels per second, the unit of the fling thresholds.
                    velocityTracker.computeCurrentVelocity(1000);
                    float velocityX = velocityTracker.getXVelocity();
                    float velocityY = velocityTracker.getYVelocity();
                    float distance = event.getX() - downX;
                    // A fling must fall within the speed range, be more horizontal than vertical
                    // and go the same way as the drag, so flicking back toward the start does not
                    // dismiss.
                    boolean flung = Math.abs(velocityX) >= minFlingVelocity && Math.abs(velocityX) <= maxFlingVelocity
                            && Math.abs(velocityY) < Math.abs(velocityX) && (velocityX > 0) == (distance > 0);
                    // Dragging past half the width dismisses even without speed; the side follows
                    // the sign of the drag.
                    if (Math.abs(distance) > downView.getWidth() / 2 || flung) {
                        dismiss(downView, downPosition, distance > 0);
                    } else {
                        slideBack(downView);
                    }
                }
                reset();
                return false;

            case MotionEvent.ACTION_CANCEL:
                if (downView != null && swiping) {
                    slideBack(downView);
                }
                reset();
                return false;
        }
        return false;
    }

    private void dismiss(View view, int position, boolean toRight) {
        final int[] positions = {position};
        // The listener hears this before the animation starts; positions is the same array later
        // passed to onDismissed.
        swipeListener.onSwiped(recyclerView, positions);
        view.animate()
                .translationX(toRight ? view.getWidth() : -view.getWidth())
                .alpha(0f)
                .setDuration(animationTime)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // ViewPropertyAnimator keeps its listener for later animations of the same
                        // view, so it is cleared before reporting; otherwise a later animation of
                        // this row would report the dismissal again.
                        view.animate().setListener(null);
                        swipeListener.onDismissed(recyclerView, positions);
                    }
                });
    }

    private void slideBack(View view) {
        // Clearing the listener stops a pending dismissal listener on this view from firing when
        // the slide-back ends.
        view.animate().translationX(0f).alpha(1f).setDuration(animationTime).setListener(null);
    }

    private void reset() {
        if (velocityTracker != null) {
            // A VelocityTracker must be recycled once and not used afterwards, hence the null.
            velocityTracker.recycle();
            velocityTracker = null;
        }
        // A null downView is what makes later moves be ignored until the next accepted down.
        downView = null;
        swiping = false;
    }
}
