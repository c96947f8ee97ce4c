/*
 * Resolves three folders once, in the static initializer, from the application context, so that
 * context must exist before the class is first used. The other methods keep no state. Bitmaps come
 * in through loadBitmap or loadScaledBitmap, may pass through rotateBitmap, and go out as JPEG
 * files through saveBitmapToFile, for which saveBitmapToPostDir supplies the folder and name.
 * saveToPictureDir copies an existing file byte for byte, and composeShareImage draws a new bitmap
 * in memory.
 */
package com.lorrarex.doraemon.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Environment;
import android.text.TextUtils;

import com.lorrarex.doraemon.JupiterApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The app's folders (cache, posted pictures, saved pictures) and the bitmap files in them.
 */
public class FileUtils {

    // ends with a separator: callers append file names to it
    public static final String cacheDir;
    /**
     * Unlike cacheDir, these have no trailing separator, so paths are joined with "/".
     */
    public static final String postDir;
    public static final String pictureDir;

    static {
        Context context = JupiterApplication.getAppContext();
        cacheDir = context.getCacheDir().getAbsolutePath() + "/";
        postDir = new File(context.getFilesDir(), "post").getAbsolutePath();
        pictureDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath();
    }

    public static boolean fileExists(String path) {
        return new File(path).exists();
    }

    public static boolean deleteFile(String path) {
        // False both when the file is missing and when deletion fails, for example on a non-empty
        // folder.
        return new File(path).delete();
    }

    public static boolean ensureDirectory(String path) {
        File dir = new File(path);
        // False when the path already exists as a file or the folders cannot be created.
        return dir.isDirectory() || dir.mkdirs();
    }

    public static void clearPostDir() {
        // listFiles gives null when the folder does not exist yet, which is treated as nothing to
        // clear. Non-empty subfolders stay, since delete removes only files and empty folders.
        File[] files = new File(postDir).listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    public static Bitmap loadBitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }

    // decodes at the largest power-of-two reduction that keeps the bitmap at least width x height (0 = full size)
    public static Bitmap loadScaledBitmap(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the size and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        if (width > 0 && height > 0) {
            // Halving stops before either side would drop below the target. A 4000x3000 file asked
            // for at 1000x700 reaches 4 (1000x750), since 8 would give 500 wide. An unreadable
            // file leaves the sizes negative, so sampleSize stays 1 and the final decode returns
            // null.
            while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
                sampleSize *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        // Multiples of 360, negatives included, return the same Bitmap rather than a copy, so
        // callers must not recycle one while expecting the other to stay usable.
        if (degrees % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // Filtering smooths the rotated pixels, and a turn of 90 degrees swaps width and height.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static boolean saveBitmapToFile(Bitmap bitmap, String dir, String fileName, int quality) {
        if (!ensureDirectory(dir)) {
            return false;
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(new File(dir, fileName));
            // Always JPEG whatever fileName says, with quality from 0 to 100; an existing file of
            // that name is replaced.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // returns the saved file's path, or null when it could not be written
    public static String saveBitmapToPostDir(Bitmap bitmap, int quality) {
        // The name comes from the current time in milliseconds.
        String fileName = System.currentTimeMillis() + ".jpg";
        if (!saveBitmapToFile(bitmap, postDir, fileName, quality)) {
            return null;
        }
        return postDir + "/" + fileName;
    }

    // copies a picture into the picture folder; returns the copy's path, or null when it could not be written
    public static String saveToPictureDir(String path) {
        if (!ensureDirectory(pictureDir)) {
            return null;
        }
        // The copy keeps the source's bytes as they are, whatever their format, under a .jpg name.
        String target = pictureDir + "/bala_" + System.currentTimeMillis() + ".jpg";
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(path);
            out = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return target;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The card as one image: the card's picture (if any) on top, then the card's text (if any) on its
     * colour, then a band with the place name.
     */
    public static Bitmap composeShareImage(Bitmap media, Bitmap card, int color, String locationName) {
        // Without a card, the image is as wide as the screen.
        int width = card != null ? card.getWidth() : SystemUtils.getScreenWidth();
        // Scales the picture to the full width and keeps its aspect, so 800x600 at width 400
        // becomes 400x300. Multiplying before dividing keeps the integer result accurate.
        int mediaHeight = media != null ? media.getHeight() * width / media.getWidth() : 0;
        int cardHeight = card != null ? card.getHeight() : 0;
        int padding = SystemUtils.dpToPx(12);
        int bandHeight = SystemUtils.dpToPx(40);
        // Picture, card and band stack from top to bottom, and the band is added even when there
        // is no name.
        Bitmap result = Bitmap.createBitmap(width, mediaHeight + cardHeight + bandHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // Fills the whole image, so the band, and any area the card leaves transparent, show the
        // card colour.
        canvas.drawColor(color);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        if (media != null) {
            canvas.drawBitmap(media, null, new Rect(0, 0, width, mediaHeight), paint);
        }
        if (card != null) {
            canvas.drawBitmap(card, 0, mediaHeight, paint);
        }
        if (!TextUtils.isEmpty(locationName)) {
            paint.setColor(Color.WHITE);
            paint.setTextSize(SystemUtils.dpToPx(14));
            // Centres the text in the bottom band: with a band of 80, ascent -26 and descent 7,
            // the baseline sits 30.5 above the bottom edge.
            float baseline = result.getHeight() - (bandHeight + paint.ascent() + paint.descent()) / 2;
            canvas.drawText(locationName, padding, baseline, paint);
        }
        return result;
    }
}
