/*
 * Builds the RecyclerView that PullToRefreshBase wraps, giving it a horizontal
 * LinearLayoutManager. It reports a horizontal scroll direction, so the library reads pulls along
 * the x axis.
 */
package com.lorrarex.doraemon.customview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * A horizontal RecyclerView that is pulled to refresh from its left end.
 */
public class PullToRefreshHorizontalRecyclerView extends PullToRefreshBase<RecyclerView> {

    public PullToRefreshHorizontalRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected RecyclerView createRefreshableView(Context context, AttributeSet attrs) {
        RecyclerView recyclerView = new RecyclerView(context);
        // Passing false keeps items in left-to-right order, so the start of the list, where a pull
        // begins, is the left end.
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        return recyclerView;
    }

    @Override
    public Orientation getPullToRefreshScrollDirection() {
        return Orientation.HORIZONTAL;
    }
}
