/*
 * Stores Volley cache entries on disk after adjusting their expiry times in put.
 */
package com.lorrarex.doraemon.api;

import android.text.TextUtils;

import com.android.volley.Cache;
import com.navercorp.volleyextensions.cache.disk.DiskBasedCache;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Disk cache that applies a TTL to entries whose keys start with a registered prefix.
 */
public class DoraemonDiskBasedCache extends DiskBasedCache {
	private static Map<String, Integer> ttlByPrefix = new HashMap<>();

	public DoraemonDiskBasedCache(File rootDirectory, int maxCacheSizeInBytes) {
		super(rootDirectory, maxCacheSizeInBytes);
	}

	@Override
	public synchronized void put(String key, Cache.Entry entry) {
		if (!TextUtils.isEmpty(key)) {
			// Only the first matching prefix applies; HashMap iteration order is unspecified, so
			// with overlapping prefixes which TTL is chosen is not fixed.
			for (String prefix : ttlByPrefix.keySet()) {
				if (key.startsWith(prefix)) {
					long now = System.currentTimeMillis();
					entry.softTtl = now + ttlByPrefix.get(prefix);
					break;
				}
			}
		}

		// Runs for every key, so hard expiry always equals softTtl; for example, a prefix mapped
		// to 60000 makes the entry expire both ways one minute after the put.
		entry.ttl = entry.softTtl;
		super.put(key, entry);
	}
}
