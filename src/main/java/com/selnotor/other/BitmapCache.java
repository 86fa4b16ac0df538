package com.selnotor.other;

import android.graphics.Bitmap;
import android.os.Handler;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide bitmap cache with two levels: a small access-ordered map holding strong references,
 * and a soft-reference map that the garbage collector may clear.
 */
public class BitmapCache {
    private static BitmapCache instance;
    // Soft cache for bitmaps
    static final ConcurrentHashMap<String, SoftReference<Bitmap>> softCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>(7);
    /**
     * This caps the strong map at seven entries; the soft map is created with the same initial
     * capacity.
     */
    private static final int CACHE_MAX_SIZE = 7;
    private final HashMap<String, Bitmap> lruCache;
    private final Handler handler = new Handler();
    private final Runnable cleanupTask = new CacheCleanupRunnable(this);
    
    @SuppressWarnings({ "serial", "rawtypes", "unchecked" })
    private BitmapCache() {
        // The true argument gives access order, so iteration runs from least to most recently
        // used.
        this.lruCache = new BitmapLruMap(this, CACHE_MAX_SIZE, 0.75f, true);
    }
    
    /**
     * Synchronized so that concurrent first calls cannot create two instances.
     */
    public synchronized static BitmapCache getInstance() {
        if (instance == null) {
        	instance = new BitmapCache();
        }
        return instance;
    }
    
    /**
     * Retrieves the requested bitmap
     * 
     * @return bitmap, or null if it is not cached
     */
    public Bitmap getBitmap(String url) {
        Bitmap bitmap;
        synchronized (lruCache) {
            bitmap = lruCache.get(url);
            // Removing the entry and putting it back refreshes its position in the recency order.
            if (bitmap != null) { // Move the bitmap to the most recently used position
                lruCache.remove(url);
                lruCache.put(url, bitmap);
                return bitmap;
            }
        }
        
        // Falls back to the soft map; an entry whose bitmap was collected is dropped so the map
        // does not keep growing.
        SoftReference<Bitmap> bitmapReference = softCache.get(url);
        if (bitmapReference != null) {
            bitmap = bitmapReference.get();
            if (bitmap != null) {
                return bitmap;
            } else {
                // Soft reference has been Garbage Collected
                softCache.remove(url);
            }
        }
        return null;
    }
    
    /**
     * Put bitmap to LRU cache
     */
    public void putBitmap(String url, Bitmap bitmap) {
        // A null bitmap is ignored, so a null result from getBitmap always means a cache miss.
        if (bitmap != null) {
            synchronized (lruCache) {
                lruCache.put(url, bitmap);
            }
        }
    }
    
    /**
     * Removing the pending callback first means repeated calls push the cleanup back instead of
     * queuing several; it runs 30 seconds after the last call.
     */
    public void scheduleCleanup() {
    	handler.removeCallbacks(cleanupTask);
        handler.postDelayed(cleanupTask, 30000);
    }
    
    /**
     * Takes the lruCache lock that getBitmap and putBitmap take.
     */
    public void clearCache() {
        synchronized (lruCache) {
            lruCache.clear();
        }
        softCache.clear();
    }
}
