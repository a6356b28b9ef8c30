/*
 * Wraps an LRU BitmapCachePool and runs get, put and clear while holding the pool's lock, so calls
 * from several threads are serialized.
 */
package com.rallefen.framework.app.imageloader;

import android.graphics.Bitmap;

public class MemoryCache {
    
    private static final int CACHE_SIZE_DEFAULT = 3 * 1024 * 1024; // 3M
    
    // 缺省的Cache数量
    private static final int CACHE_ITEMCOUNT_DEFAULT = 100;
    private BitmapCachePool mCache;
    
    /**
     * A size or count of 0 or below is replaced with the defaults: 3 MB and 100 entries.
     */
    public MemoryCache(int bufSize, int itemCount) {
        if (bufSize <= 0) {
            bufSize = CACHE_SIZE_DEFAULT;
        }
        if (itemCount <= 0) {
            itemCount = CACHE_ITEMCOUNT_DEFAULT;
        }
        
        mCache = new BitmapCachePool(bufSize, itemCount, ObjectCachePool.LRU);
    }
    
    public Bitmap get(String id) {
        synchronized (mCache) {
            return mCache.get(id);
        }
    }
    
    public void put(String id, Bitmap bitmap) {
        synchronized (mCache) {
            mCache.put(id, bitmap);
        }
    }
    
    public void clear() {
        synchronized (mCache) {
            mCache.clear();
        }
    }
    
    public void printCache() {
    }
}
