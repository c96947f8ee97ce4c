/*
 * Stand-in for the Android-PullToRefresh library (com.handmark.pulltorefresh): a FrameLayout
 * holding the refreshable view and, over its start, an optional header view. In PULL_FROM_START, a drag away from
 * the start while the refreshable view is scrolled to its start shows the header; releasing it
 * calls onRefresh, and onRefreshComplete hides the header again.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Gravity;
import android.widget.FrameLayout;

/**
 * The header is shown and hidden by visibility alone, with no sliding or pull-distance tracking,
 * and it sits over the refreshable view in this FrameLayout. The library instead lays its loading
 * layouts out beside the refreshable view and scrolls them into sight as the pull grows.
 */
public abstract class PullToRefreshBase<T extends View> extends FrameLayout {

    /**
     * Only two modes here; the library also has pull-from-end, both-ends and manual-refresh-only
     * modes.
     */
    public enum Mode {
        DISABLED, PULL_FROM_START
    }

    public enum Orientation {
        VERTICAL, HORIZONTAL
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T refreshableView;
    private final int touchSlop;
    private View headerView;
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> onRefreshListener;
    private float startX;
    private float startY;
    private boolean pulling;
    private boolean refreshing;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** The direction the view scrolls and is pulled in; vertical unless a subclass says otherwise. */
    public Orientation getPullToRefreshScrollDirection() {
        return Orientation.VERTICAL;
    }

    public final T getRefreshableView() {
        return refreshableView;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        onRefreshListener = listener;
    }

    public void setHeaderView(View headerView) {
        if (this.headerView != null) {
            removeView(this.headerView);
        }
        this.headerView = headerView;
        headerView.setVisibility(refreshing ? VISIBLE : GONE);
        addView(headerView, isHorizontal()
                ? new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.START)
                : new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
    }

    public void onRefreshComplete() {
        refreshing = false;
        showHeader(false);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (mode == Mode.DISABLED || refreshing) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            startPull(event);
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !pulling) {
            pulling = isPulled(event);
        }
        return pulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mode == Mode.DISABLED || refreshing) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startPull(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!pulling) {
                    pulling = isPulled(event);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (pulling) {
                    pulling = false;
                    if (onRefreshListener != null) {
                        refreshing = true;
                        onRefreshListener.onRefresh(this);
                    } else {
                        showHeader(false);
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                pulling = false;
                showHeader(false);
                return true;
            default:
                return false;
        }
    }

    private void startPull(MotionEvent event) {
        startX = event.getX();
        startY = event.getY();
        pulling = false;
    }

    /**
     * A pull is a move away from the start, past the touch slop and mostly along the pull
     * direction, while the refreshable view cannot scroll further towards its start.
     */
    private boolean isPulled(MotionEvent event) {
        float along = isHorizontal() ? event.getX() - startX : event.getY() - startY;
        float across = isHorizontal() ? event.getY() - startY : event.getX() - startX;
        boolean atStart = isHorizontal() ? !refreshableView.canScrollHorizontally(-1)
                : !refreshableView.canScrollVertically(-1);
        // Any pull past the touch slop counts here, and releasing it then refreshes. The library
        // refreshes only when the pull has gone further than its header's height.
        if (along > touchSlop && along > Math.abs(across) && atStart) {
            showHeader(true);
            return true;
        }
        return false;
    }

    private void showHeader(boolean show) {
        if (headerView != null) {
            headerView.setVisibility(show ? VISIBLE : GONE);
        }
    }

    private boolean isHorizontal() {
        return getPullToRefreshScrollDirection() == Orientation.HORIZONTAL;
    }
}
