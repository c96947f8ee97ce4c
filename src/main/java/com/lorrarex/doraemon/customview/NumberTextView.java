/*
 * A TextView in which every constructor replaces the typeface with
 * FontsUtils.getDefaultTypeface(). The font therefore applies whether the view is built in code or
 * inflated from XML with attributes and a style.
 */
package com.lorrarex.doraemon.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lorrarex.doraemon.util.FontsUtils;

public class NumberTextView extends TextView {

    public NumberTextView(Context context){
        super(context);
        setTypeface(FontsUtils.getDefaultTypeface());
    }

    public NumberTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(FontsUtils.getDefaultTypeface());
    }

    public NumberTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setTypeface(FontsUtils.getDefaultTypeface());
    }
}
