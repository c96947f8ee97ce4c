/*
 * A TextView whose every constructor applies FontsUtils.getLocalizedTypeface() right after the
 * superclass constructor, so views inflated from XML and views created in code use the same font.
 */
package com.lorrarex.doraemon.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lorrarex.doraemon.util.FontsUtils;

public class TextTextView extends TextView {
    public TextTextView(Context context) {
        super(context);
        setTypeface(FontsUtils.getLocalizedTypeface());
    }

    public TextTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(FontsUtils.getLocalizedTypeface());
    }

    public TextTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setTypeface(FontsUtils.getLocalizedTypeface());
    }
}
