package com.lorrarex.doraemon.listener;

/**
 * Offered the back key before the activity; returns true when it has handled it.
 */
public interface OnBackPressedListener {

    boolean onBackPressed();
}
