/*
 * Keeps decoded bitmaps by key in memory, up to a size limit given in KB, and drops the least
 * recently used ones first.
 */
package com.alritro.invitepartner.img.zc;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 内存图片缓存：LRU，按位图占用的 KB 计算大小，超过上限时先丢最久没用的。
 */
public class ImageCache_ZC {

	private final LruCache<String, Bitmap> mMemoryCache;

	public ImageCache_ZC(int memCacheSizeKB) {
		mMemoryCache = new LruCache<String, Bitmap>(memCacheSizeKB) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// The size is in KB to match the limit. The floor of 1 makes a bitmap under 1 KB
				// count as 1, e.g. 600 bytes counts as 1, not 0.
				return Math.max(1, bitmap.getByteCount() / 1024);
			}
		};
	}

	public Bitmap getBitmapFromMemCache(String key) {
		return mMemoryCache.get(key);
	}

	public void addBitmapToCache(String key, Bitmap bitmap) {
		mMemoryCache.put(key, bitmap);
	}

	public void clearMemCache() {
		mMemoryCache.evictAll();
	}
}
