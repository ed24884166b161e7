/*
 * Backs the image loader's MemoryCache with an access-ordered LinkedHashMap. Every get or put
 * moves its key to the end, and after each insert the map drops its eldest entry once the size
 * exceeds maxCount. All the methods are synchronized on this cache, so loader threads share one
 * map.
 */
package com.lanvenix.droidslator.dictbundle;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.memory.MemoryCache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Image memory cache for the image loader that keeps at most a given number of bitmaps, dropping
 * the least recently used one first.
 */
public class ImageMemoryCache implements MemoryCache {

    private final Map<String, Bitmap> mCache;

    public ImageMemoryCache(final int maxCount) {
        // The third argument, true, selects access order. With maxCount 3: put a, b, c, then get
        // a, then put d, and b is evicted.
        mCache = new LinkedHashMap<String, Bitmap>(maxCount, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
                return size() > maxCount;
            }
        };
    }

    @Override
    public synchronized boolean put(String key, Bitmap value) {
        mCache.put(key, value);
        return true;
    }

    @Override
    public synchronized Bitmap get(String key) {
        return mCache.get(key);
    }

    @Override
    public synchronized Bitmap remove(String key) {
        return mCache.remove(key);
    }

    @Override
    public synchronized Collection<String> keys() {
        // A copy of the keys, so callers can iterate it after the lock is released.
        return new ArrayList<String>(mCache.keySet());
    }

    @Override
    public synchronized void clear() {
        mCache.clear();
    }
}
