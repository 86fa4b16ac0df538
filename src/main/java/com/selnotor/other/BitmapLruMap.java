package com.selnotor.other;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * BitmapCache's strong map: once it holds more than maxSize entries, the eldest one moves into
 * BitmapCache.softCache.
 */
class BitmapLruMap extends LinkedHashMap<String, Bitmap> {

	private static final long serialVersionUID = 1L;

	private final int maxSize;

	/** The initial capacity is also the size limit. */
	BitmapLruMap(BitmapCache cache, int maxSize, float loadFactor, boolean accessOrder) {
		// With accessOrder true, the eldest entry is the least recently used one.
		super(maxSize, loadFactor, accessOrder);
		this.maxSize = maxSize;
	}

	@Override
	protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
		// LinkedHashMap calls this after each put, so the map keeps at most maxSize entries. The
		// evicted bitmap moves to the soft cache instead of being dropped.
		if (size() > maxSize) {
			BitmapCache.softCache.put(eldest.getKey(), new SoftReference<Bitmap>(eldest.getValue()));
			return true;
		}
		return false;
	}
}
