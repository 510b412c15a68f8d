/*
 * Process-wide bitmap cache: an in-memory map of soft references keyed by URL, plus an optional
 * disk folder held in a static field. Disk paths join the folder and filename by plain
 * concatenation, so the folder string needs its own trailing separator. The disk methods hand the
 * work to BitmapHelper and return null or do nothing while the disk cache is disabled.
 */
package com.alritro.invitepartner.img;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;

public class ImageCache {
	private static ImageCache instance = new ImageCache();
	private static String diskCacheFolder;

	/**
	 * Soft references let the garbage collector reclaim bitmaps under memory pressure; cleared or
	 * recycled entries are dropped lazily in get.
	 */
	private final HashMap<String, SoftReference<Bitmap>> softCache;

	private ImageCache() {
		softCache = new HashMap<String, SoftReference<Bitmap>>();
	}

	public synchronized static ImageCache instance() {
		return instance;
	}

	/**
	 * 如果存在就从内存中返回bitmap, 然后检查它是否被回收了, 如果被回收就在Map中删除这个key
	 * 
	 * @param url
	 * @param refWidth
	 * @param refHeight
	 * @return
	 */
	public Bitmap get(String url, int refWidth, int refHeight) {
		// Both reference sizes zero always misses, even for a cached URL; the sizes are not
		// otherwise used here.
		if (refWidth == 0 && refHeight == 0) {
			return null;
		}
		SoftReference<Bitmap> bitmapRef = softCache.get(url);
		if (bitmapRef != null) {
			Bitmap bitmap = bitmapRef.get();
			if (bitmap != null && !bitmap.isRecycled()) {
				return bitmap;
			} else {
				bitmapRef = softCache.remove(url);
				bitmapRef.clear();

				return null;
			}
		}

		return null;
	}

	/**
	 * 将url和bitmap添加到Map中, 即将bitmap放入到内存中
	 * 
	 * @param url
	 * @param bitmap
	 */
	public void put(String url, Bitmap bitmap) {
		// Once the map holds more than 50 entries it is cleared entirely before inserting, so it
		// never exceeds 51 entries.
		if (softCache != null && softCache.size() > 50) {
			flush();
		}
		softCache.put(url, new SoftReference<Bitmap>(bitmap));
	}

	/**
	 * 清空Map
	 */
	public void flush() {
		softCache.clear();
	}

	/**
	 * 开启disk cache
	 * 
	 * @param diskCacheRoot
	 */
	public static void setDiskCacheEnable(String diskCacheRoot) {
		diskCacheFolder = diskCacheRoot;
	}

	/**
	 * 关闭disk cache
	 */
	public static void setDiskCacheDisable() {
		diskCacheFolder = null;
	}

	public static String getDiskCacheFolder() {
		return diskCacheFolder;
	}

	/**
	 * 从disk cache获得图片
	 * 
	 * @param filename
	 * @param refWidth
	 * @param refHeight
	 * @return bitmap
	 */
	public static Bitmap loadFromDiskCache(String filename, int refWidth,
			int refHeight) {
		return diskCacheFolder == null ? null : BitmapHelper.loadFromFile(diskCacheFolder+filename, refWidth, refHeight);
	}

	/**
	 * 获取数据流
	 *
	 * @param filename
	 * @return
	 */
	public static InputStream loadPutStream(String filename) throws FileNotFoundException {
		return diskCacheFolder == null ? null : BitmapHelper.getPutStream(filename);
	}


	/**
	 * 将图片保存到disk cache
	 * 
	 * @param filename
	 * @param bitmap
	 */
	public static void saveInDiskCache(String filename, Bitmap bitmap) {
		if (diskCacheFolder != null) {
			BitmapHelper.saveImage(diskCacheFolder+filename, bitmap);
		}
	}
	
	public static boolean getDiskCacheFile(String filePath) {
		boolean result = false;
		if (diskCacheFolder != null) {
			// Checks only that folder plus filePath exists; returns false while the disk cache is
			// disabled.
			File f = new File(diskCacheFolder + filePath);
			if (f.exists()) return true;
		}
		return result;
	}
}
