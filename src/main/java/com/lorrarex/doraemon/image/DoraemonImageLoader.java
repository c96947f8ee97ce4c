/*
 * Loads images into ImageViews from local files or from http/https URLs, backed by a shared
 * in-memory bitmap cache and a disk cache that init creates. displayFull does the work. It derives
 * a size-specific key URL and shows a cached bitmap or the placeholder at once. It then decodes a
 * local file on an AsyncTask, or hands a network URL to the Volley ImageLoader held by
 * ImageCacheManager. The key is stored as the view's tag and checked before late results are
 * applied, so a view rebound to another image keeps the newer one. init must run before any
 * display call, because context and memoryCache are used unchecked.
 */
package com.lorrarex.doraemon.image;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.lorrarex.doraemon.api.DoraemonDiskBasedCache;
import com.lorrarex.doraemon.customview.NetworkImageView;
import com.lorrarex.doraemon.util.FileUtils;
import com.navercorp.volleyextensions.cache.disk.DiskBasedCache;

import java.io.File;

public class DoraemonImageLoader {

    private static DoraemonImageLoader instance;

    Context context;

    ImageMemoryCache memoryCache;

    private DiskBasedCache diskCache;

    /**
     * 50 MiB, which is 52,428,800 bytes.
     */
    private static int diskCacheSize = 50 * 1024 * 1024;

    /**
     * Three hours, or 10,800,000 ms.
     */
    public static long cacheExpireMillis = 3 * 60 * 60 * 1000;

    private DoraemonImageLoader() {
        
    }

    public static synchronized DoraemonImageLoader getInstance() {

        if (instance == null) {

            instance = new DoraemonImageLoader();
        }

        return instance;
    }

    public void init(Context context) {

        this.context = context;

        // getMemoryClass reports the app's heap limit in megabytes.
        int memClass = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();

        int cacheSize;
        // Small heaps give 5% to the cache and larger ones 10%: memClass 64 yields
        // round(67,108,864 × 0.05) = 3,355,443 bytes, and memClass 128 yields 13,421,773 bytes.
        if (memClass <= 64) {

            cacheSize = Math.round((1024 * 1024 * memClass) * 0.05f);
        } else {

            cacheSize = Math.round((1024 * 1024 * memClass) * 0.1f);
        }

        memoryCache = new ImageMemoryCache(cacheSize);

        // The cache file is named from the package code path under FileUtils.cacheDir.
        diskCache = new DoraemonDiskBasedCache(getCacheFile(context.getPackageCodePath()), diskCacheSize);
    }

    public static File getCacheFile(String path) {

        // Plain concatenation inserts no separator, so cacheDir and path must already join
        // correctly.
        return new File(FileUtils.cacheDir + path);
    }

    public void displayPlaceholder(String url, ImageView imageView, int placeHolderResId, int viewWidth, int viewHeight) {

        displayWithCallback(url, imageView, placeHolderResId, viewWidth, viewHeight, null);
    }

    public void displayWithCallback(String url, ImageView imageView, int placeHolderResId, int viewWidth, int viewHeight, final LoadImageCallback callback) {

        // Max sizes of 0 make originUrl the unscaled url, so the first memory lookup is for the
        // full image.
        displayFull(url, imageView, placeHolderResId, viewWidth, viewHeight, callback, 0, 0);
    }

    public void displayFull(String url, final ImageView imageView, final int placeHolderResId, final int viewWidth, final int viewHeight, final LoadImageCallback callback, int maxWidth, int maxHeight) {

        // originUrl keys the maximum-size image and viewTag the view-size one; with zero sizes,
        // either falls back to the raw url.
        final String originUrl = buildThumbnailUrl(url, maxWidth, maxHeight);
        final String viewTag = buildThumbnailUrl(url, viewWidth, viewHeight);
        imageView.setTag(viewTag);

        // at first, check cache
        Bitmap image = memoryCache.getBitmap(originUrl);

        // Only a hit for originUrl is shown here; the loading below still runs in both cases.
        if (image == null) {

            if (placeHolderResId != 0) {

                imageView.setImageResource(placeHolderResId);
            }
        } else {

            imageView.setImageDrawable(new BitmapDrawable(context.getResources(), image));
        }

        if (!url.startsWith("http://") && !url.startsWith("https://")) {

            // load local
            Bitmap cache = memoryCache.getBitmap(viewTag);

            if (cache == null) {

                AsyncTask<Object, Void, Bitmap> loadTask = new AsyncTask<Object, Void, Bitmap>() {

                    @Override
                    protected Bitmap doInBackground(Object... params) {

                        return decodeBitmap(params);
                    }

                    @Override
                    protected void onPostExecute(Bitmap result) {

                        onBitmapLoaded(result);
                    }

                    protected Bitmap decodeBitmap(Object... params) {

                        Bitmap loadBitmap;

                        // Scaled decoding needs both view sizes to be positive; otherwise the file
                        // is decoded at full size.
                        if (viewWidth > 0 && viewHeight > 0) {

                            loadBitmap = FileUtils.loadScaledBitmap(url, viewWidth, viewHeight);
                        } else {

                            loadBitmap = FileUtils.loadBitmap(url);
                        }

                        // This runs on the background thread, and caching only while the tag still
                        // matches keeps out a bitmap for a view that has moved on.
                        if (loadBitmap != null && viewTag.equals(imageView.getTag())) {

                            memoryCache.putBitmap(viewTag, loadBitmap);
                        }

                        return loadBitmap;
                    }

                    protected void onBitmapLoaded(Bitmap result) {

                        // A null decode leaves the placeholder in place and does not fire the
                        // callback, unlike the network branch.
                        if (result != null) {

                            if (viewTag.equals(imageView.getTag())) {

                                imageView.setImageDrawable(new BitmapDrawable(context.getResources(), result));
                            }

                            if (callback != null) {

                                callback.onLoaded();
                            }
                        }
                    }

                };

                loadTask.execute();
            } else {

                imageView.setImageDrawable(new BitmapDrawable(context.getResources(), cache));

                if (callback != null) {

                    callback.onLoaded();
                }
            }
        } else {

            // load net
            imageView.setTag(viewTag);

            ImageLoader loader = ImageCacheManager.getInstance().getImageLoader();

            if (imageView instanceof NetworkImageView) {

                final NetworkImageView networkImageView = (NetworkImageView) imageView;

                if (callback != null) {

                    networkImageView.setLoadImageCallback(callback);
                }

                // When Volley already holds originUrl at the max sizes, that bitmap is passed in
                // directly; otherwise, or on a null result or an error, the view loads viewTag
                // itself.
                if (loader.isCached(originUrl, maxWidth, maxHeight)) {

                    loader.get(originUrl, new ImageLoader.ImageListener() {

                        @Override
                        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {

                            if (response.getBitmap() != null) {

                                networkImageView.setLoadedImage(viewTag, response.getBitmap(), loader);
                            } else {

                                networkImageView.setImageUrl(viewTag, loader);
                            }
                        }

                        @Override
                        public void onErrorResponse(VolleyError error) {

                            networkImageView.setImageUrl(viewTag, loader);
                        }
                    }, maxWidth, maxHeight);
                } else {

                    networkImageView.setImageUrl(viewTag, loader);
                }
            } else {

                // Plain ImageViews request the view-size URL, and the callback fires on both
                // success and error.
                loader.get(viewTag, new ImageLoader.ImageListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                        if (placeHolderResId != 0 && viewTag.equals(imageView.getTag())) {

                            imageView.setImageResource(placeHolderResId);
                        }

                        if (callback != null) {

                            callback.onLoaded();
                        }
                    }

                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {

                        // The tag check stops a response for an earlier URL from overwriting a
                        // view that now shows another image.
                        if (response.getBitmap() != null && viewTag.equals(imageView.getTag())) {

                            imageView.setImageBitmap(response.getBitmap());
                        } else if (placeHolderResId != 0 && viewTag.equals(imageView.getTag())) {

                            imageView.setImageResource(placeHolderResId);
                        }

                        if (callback != null) {

                            callback.onLoaded();
                        }
                    }

                });
            }
        }

    }

    public static String buildThumbnailUrl(String url, int viewWidth, int viewHeight) {

        String thumbnailUrl;

        if (viewWidth == 0 || viewHeight == 0) {

            thumbnailUrl = url;
        } else {

            StringBuilder sb = new StringBuilder(url);
            sb.append("?imageView2/1/");
            sb.append("w/").append(viewWidth);
            sb.append("/h/").append(viewHeight);
            thumbnailUrl = sb.toString();
        }
        return thumbnailUrl;
    }

    public ImageMemoryCache getMemoryCache() {

        return memoryCache;
    }

    public DiskBasedCache getDiskCache() {

        return diskCache;
    }

    public interface LoadImageCallback {

        void onLoaded();
    }

}
