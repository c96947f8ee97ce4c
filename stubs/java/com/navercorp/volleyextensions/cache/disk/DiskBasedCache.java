/*
 * Stand-in for volley-extensions' disk cache: hands everything on to volley's own DiskBasedCache.
 */
package com.navercorp.volleyextensions.cache.disk;

import java.io.File;

public class DiskBasedCache extends com.android.volley.toolbox.DiskBasedCache {

    public DiskBasedCache(File rootDirectory, int maxCacheSizeInBytes) {
        super(rootDirectory, maxCacheSizeInBytes);
    }
}
