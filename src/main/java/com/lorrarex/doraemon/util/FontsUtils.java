package com.lorrarex.doraemon.util;

import android.graphics.Typeface;

/**
 * The typefaces of the app's text; the app ships no font files, so these are the system's.
 */
public class FontsUtils {

    public static Typeface getDefaultTypeface() {
        return Typeface.DEFAULT;
    }

    public static Typeface getLocalizedTypeface() {
        return Typeface.SANS_SERIF;
    }

    public static Typeface getRoundedTypeface() {
        return Typeface.create("sans-serif-medium", Typeface.NORMAL);
    }
}
