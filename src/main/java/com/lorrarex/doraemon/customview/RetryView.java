/*
 * A vertical LinearLayout that fills itself with retry_layout and binds its retryText field. All
 * three constructors repeat the same steps.
 */
package com.lorrarex.doraemon.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.lorrarex.doraemon.R;

public class RetryView extends LinearLayout {

    @InjectView(R.id.retry_text)
    TextView retryText;

    public RetryView(Context context) {
        super(context);
        // Orientation is set before inflating so that the layout's children stack vertically.
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater.from(getContext()).inflate(R.layout.retry_layout, this, true);
        // Injection has to follow inflation, because retry_text exists only after the layout has
        // been added to this view.
        ButterKnife.inject(this);
    }

    public RetryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater.from(getContext()).inflate(R.layout.retry_layout, this, true);
        ButterKnife.inject(this);
    }

    public RetryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater.from(getContext()).inflate(R.layout.retry_layout, this, true);
        ButterKnife.inject(this);
    }

}
