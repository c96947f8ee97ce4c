/*
 * Blurs a bitmap by running the same one-dimensional pass twice. The first pass turns width x
 * height rows into height x width output, and the second turns it back, so pixels ends up holding
 * the result in its original layout. The source is only read, and a new ARGB_8888 bitmap is
 * returned.
 */
package com.lorrarex.doraemon.image.imageblur;

import android.graphics.Bitmap;

/**
 * A box blur in Java: each pass averages a row window of 2 * radius + 1 pixels and writes the result
 * transposed, so two passes blur both ways and leave the image upright.
 */
public class ImageBlurUtils {

    public static Bitmap blur(Bitmap source, int radius) {
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        int[] transposed = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        blurRowsTransposed(pixels, transposed, width, height, radius);
        // Width and height are swapped because each row of transposed is height pixels long.
        blurRowsTransposed(transposed, pixels, height, width, radius);
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    private static void blurRowsTransposed(int[] in, int[] out, int width, int height, int radius) {
        // radius 1 gives a window of 3, the divisor for every sum.
        int window = radius * 2 + 1;
        for (int y = 0; y < height; y++) {
            int row = y * width;
            int a = 0;
            int r = 0;
            int g = 0;
            int b = 0;
            // Sums the first window, clamping indexes to the row so the edge pixel repeats; radius
            // 1 on the row 10, 20, 30 gives 10 + 10 + 20 = 40.
            for (int i = -radius; i <= radius; i++) {
                int pixel = in[row + Math.min(Math.max(i, 0), width - 1)];
                // >>> keeps alpha unsigned; >> would make any alpha above 127 negative.
                a += pixel >>> 24;
                r += (pixel >> 16) & 0xff;
                g += (pixel >> 8) & 0xff;
                b += pixel & 0xff;
            }
            for (int x = 0; x < width; x++) {
                // Integer division truncates, so a sum of 40 writes 13.
                out[x * height + y] = (a / window) << 24 | (r / window) << 16 | (g / window) << 8 | b / window;
                // Slides the window one step by adding the pixel entering on the right and
                // dropping the one leaving on the left; continuing the example, 40 + 30 - 10 = 60,
                // so x = 1 gets 20.
                int next = in[row + Math.min(x + radius + 1, width - 1)];
                int previous = in[row + Math.max(x - radius, 0)];
                a += (next >>> 24) - (previous >>> 24);
                r += ((next >> 16) & 0xff) - ((previous >> 16) & 0xff);
                g += ((next >> 8) & 0xff) - ((previous >> 8) & 0xff);
                b += (next & 0xff) - (previous & 0xff);
            }
        }
    }
}
