/*
 * Process-wide in-memory bitmap cache keyed by URL. It evicts the least recently used entries once
 * their total byte size passes an eighth of the VM's maximum heap.
 */
package com.game.sdk.util;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 
 * CLASS:图片内存缓存
 */
public class LruCacheUtils {
    private static LruCacheUtils instance;
    /**
     * The limit and sizeOf are both in bytes. A 256 MB heap limit gives a 32 MB cache, and a
     * 100x100 ARGB_8888 bitmap counts 40000 bytes.
     */
    private LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
            (int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap bitmap) {
            return bitmap.getByteCount();
        }
    };

    public static synchronized LruCacheUtils getInstance() {
        if (instance == null) {
            instance = new LruCacheUtils();
        }
        return instance;
    }

    public Bitmap get(String url) {
        return cache.get(url);
    }

    public void put(String url, Bitmap bitmap) {
        cache.put(url, bitmap);
    }
}
