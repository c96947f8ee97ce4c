/*
 * Holds fixed hex color tables and turns them into ARGB ints through Color.parseColor. Indexes
 * wrap with modulo, so any non-negative index picks a color; a negative index gives a negative
 * remainder and throws. The backgrounds and foregrounds tables line up by position, which lets a
 * background color be paired with, or looked up to find, its foreground.
 */
package com.lorrarex.doraemon.util;

import android.graphics.Color;

public class ColorUtils {

    /**
     * Sixteen entries, and some colors appear twice, so distinct indexes can give the same color.
     */
    private final static String[] palette = new String[] {
            "#792df5",
            "#ffd928",
            "#ff4486",
            "#25bfff",
            "#a64eff",
            "#ff3963",
            "#ffd928",
            "#00da83",
            "#2e9eff",
            "#792df5",
            "#fd41b4",
            "#ffc600",
            "#9600ff",
            "#25bfff",
            "#ff3963",
            "#00da83",
    };

    /**
     * Eleven distinct colors, matched by position with the eleven entries of foregrounds; both
     * tables must keep the same length and order.
     */
    private final static String[] backgrounds = new String[] {
            "#792df5",
            "#ffd928",
            "#ff4486",
            "#25bfff",
            "#a64eff",
            "#ff3963",
            "#00da83",
            "#2e9eff",
            "#fd41b4",
            "#ffc600",
            "#9600ff",
    };

    private final static String[] foregrounds = new String[] {
            "#25bfff",
            "#ff3963",
            "#ffff00",
            "#ffff00",
            "#ffff00",
            "#ffff00",
            "#ffff00",
            "#b2ff59",
            "#ffff00",
            "#ff3963",
            "#25bfff",
    };

    /**
     * Thirty-two entries; it starts with the sixteen-color palette, with a few tones slightly
     * changed, and adds softer shades.
     */
    private final static String[] extendedPalette = new String[] {
            "#792df5",
            "#ffd928",
            "#ff4486",
            "#25bfff",
            "#a64eff",
            "#ff3963",
            "#ffe328",
            "#00da83",
            "#2e9eff",
            "#792df5",
            "#fd41b4",
            "#ffc700",
            "#9600ff",
            "#25bfff",
            "#ff3963",
            "#00da83",
            "#aeea00",
            "#c4f23c",
            "#ff80ab",
            "#ff97c1",
            "#ffcdd2",
            "#ffccbc",
            "#ffab40",
            "#fadd60",
            "#b388ff",
            "#e4d5ff",
            "#7e97ff",
            "#90caf9",
            "#81d4fa",
            "#8d6e63",
            "#9e9e9e",
            "#cfd8dc"
    };

    /**
     * Wraps on palette length, e.g. index 18 gives 18 % 16 = 2, the third entry.
     */
    public static int getColor(int index) {
        return Color.parseColor(palette[index % palette.length]);
    }

    public static int getColorCount() {
        return palette.length;
    }

    public static int getBackgroundCount() {
        return backgrounds.length;
    }

    /**
     * Returns {background, foreground}; since both tables have eleven entries, index 13 gives
     * position 2 in each.
     */
    public static int[] getColorPair(int index) {
        return new int[] {
                Color.parseColor(backgrounds[index % backgrounds.length]),
                Color.parseColor(foregrounds[index % foregrounds.length])
        };
    }

    /**
     * Linear scan that parses each background and compares it with the given int; because the
     * backgrounds are distinct, at most one position matches.
     */
    public static int getForegroundForBackground(int color) {
        for (int i = 0; i < backgrounds.length; i++) {
            if (Color.parseColor(backgrounds[i]) == color) {
                return Color.parseColor(foregrounds[i]);
            }
        }
        // Thrown for any color outside the backgrounds table, including one changed by withAlpha.
        throw new IllegalStateException("No corresponding background color");
    }

    /**
     * Keeps the low 24 RGB bits and puts alpha in the top byte, e.g. 0xFF792DF5 with alpha 128
     * gives 0x80792DF5; alpha is meant to be 0–255, since higher bits shift out of the int.
     */
    public static int withAlpha(int color, int alpha) {
        return alpha << 24 | (color & 0xffffff);
    }

}
