package com.lorrarex.doraemon.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lorrarex.doraemon.api.model.Subject;
import com.lorrarex.doraemon.util.SystemUtils;

import java.util.List;

/**
 * Base of the horizontal subject lists: each column holds two square items, half a screen wide.
 * The column and header params are plain ViewGroup.LayoutParams, so the RecyclerView gives every
 * item view its own copy.
 */
public abstract class BaseSubjectListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Height of a column of two squares; set when an adapter is created.
     */
    public static int tallItemHeight;

    protected List<Subject> subjects;
    /**
     * True when no further page follows, so the footer shows no loading spinner.
     */
    protected boolean isLastPage;
    protected boolean hasError;

    protected final int footerWidth;
    protected final LinearLayout.LayoutParams squareLayoutParams;
    protected final ViewGroup.LayoutParams singleLayoutParams;
    protected final ViewGroup.LayoutParams doubleLayoutParams;

    protected BaseSubjectListAdapter() {
        int itemWidth = SystemUtils.getScreenWidth() / 2;
        tallItemHeight = itemWidth * 2;
        footerWidth = itemWidth / 2;
        squareLayoutParams = new LinearLayout.LayoutParams(itemWidth, itemWidth);
        singleLayoutParams = new ViewGroup.LayoutParams(itemWidth, tallItemHeight);
        doubleLayoutParams = new ViewGroup.LayoutParams(tallItemHeight, tallItemHeight);
    }

    public void setSubjects(List<Subject> subjects, boolean isLastPage) {
        this.subjects = subjects;
        this.isLastPage = isLastPage;
    }

    public void setHasError(boolean hasError) {
        this.hasError = hasError;
    }
}
