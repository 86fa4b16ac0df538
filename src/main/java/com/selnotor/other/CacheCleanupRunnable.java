package com.selnotor.other;

/**
 * Posted by BitmapCache.scheduleCleanup: empties both memory levels once images have not been
 * asked for in 30 seconds. The file cache stays.
 */
class CacheCleanupRunnable implements Runnable {

	private final BitmapCache cache;

	CacheCleanupRunnable(BitmapCache cache) {
		this.cache = cache;
	}

	@Override
	public void run() {
		// Clears memory only; images stay in the file cache.
		cache.clearCache();
	}
}
