/*
 * Holds one shared Volley ImageLoader that sends requests through RequestManager's queue and
 * caches bitmaps in DoraemonImageLoader's memory cache.
 */
package com.lorrarex.doraemon.image;

import com.android.volley.toolbox.ImageLoader;
import com.lorrarex.doraemon.api.RequestManager;

public class ImageCacheManager {

    private static ImageCacheManager instance;

    private ImageLoader imageLoader;

    private ImageLoader.ImageCache imageCache;

    public static ImageCacheManager getInstance() {

        if (instance == null) {

            instance = new ImageCacheManager();
        }

        return instance;
    }

    /**
     * Must run after DoraemonImageLoader.init, which creates that memory cache; before this runs,
     * getImageLoader returns null.
     */
    public void init() {

        imageCache = DoraemonImageLoader.getInstance().getMemoryCache();
        imageLoader = new ImageLoader(RequestManager.getRequestQueue(), imageCache);
    }

    public ImageLoader getImageLoader() {

        return imageLoader;
    }
}
