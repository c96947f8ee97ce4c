/*
 * Keeps decoded bitmaps in memory for Volley and DoraemonImageLoader, in an LRU cache bounded by
 * total bitmap bytes. Each entry records when it was last read, and a timer evicts entries unread
 * for over a minute, so bitmaps are dropped by age as well as by size.
 */
package com.lorrarex.doraemon.image;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

final public class ImageMemoryCache implements ImageLoader.ImageCache {

    LruCache<String, BitmapWrapper> cache;

    public ImageMemoryCache(int cacheSize) {

        this.cache = new LruCache<String, BitmapWrapper>(cacheSize) {

            @Override
            protected int sizeOf(String key, BitmapWrapper value) {

                return weigh(key, value);
            }

            protected int weigh(String key, BitmapWrapper value) {

                // Weight is the bitmap's byte count: a 100×100 ARGB_8888 bitmap has 400 row bytes
                // × 100 rows = 40,000.
                return value.bitmap.getRowBytes() * value.bitmap.getHeight();
            }
        };

        java.util.Timer timer = new java.util.Timer();

        java.util.TimerTask task = new java.util.TimerTask() {

            @Override
            public void run() {

                // Iterating a snapshot copy lets entries be removed from the live cache inside the
                // loop.
                java.util.Map<String, BitmapWrapper> map = cache.snapshot();

                long current = System.currentTimeMillis();

                for (java.util.Map.Entry<String, BitmapWrapper> entry : map.entrySet()) {

                    BitmapWrapper wrapper = entry.getValue();

                    if (current - wrapper.lastAccess > 60 * 1000) {

                        cache.remove(entry.getKey());
                    }
                }
            }
        };

        // Runs first after 60 seconds and then every 60 seconds, on the timer's own thread.
        timer.scheduleAtFixedRate(task, 60 * 1000, 60 * 1000);

    }

    @Override
    public Bitmap getBitmap(String key) {

        BitmapWrapper bitmapWrapper = cache.get(key);

        if (bitmapWrapper != null) {

            // Refreshing the stamp on every hit keeps the entry out of the next age sweep.
            bitmapWrapper.lastAccess = System.currentTimeMillis();
            return bitmapWrapper.bitmap;
        } else {

            return null;
        }
    }

    @Override
    public void putBitmap(String key, Bitmap bitmap) {

        BitmapWrapper wrapper = new BitmapWrapper();
        wrapper.bitmap = bitmap;
        wrapper.lastAccess = System.currentTimeMillis();

        cache.put(key, wrapper);
    }

    static class BitmapWrapper {

        Bitmap bitmap;

        long lastAccess;

        private BitmapWrapper() {
        }
    }
}
