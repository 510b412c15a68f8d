/*
 * Maps image URLs to file paths under a fixed directory on external storage and reports whether a
 * file exists for a URL; it reads and writes no image data itself. openCache creates the directory
 * and returns an instance only when the directory is writable, otherwise null. Instance methods
 * build paths from mCacheDir through getFilePath.
 */
package com.alritro.invitepartner.img.zc;

import android.os.Environment;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 图片缓存
 */
public class DiskCache_4_Image {

	/**
	 * Relative to the external storage root.
	 */
	public static final String DISK_CACHE_DIR = "InvitePartner/cache";// 图片缓存地址

	private final File mCacheDir;

	private DiskCache_4_Image(final File cacheDir) {
		mCacheDir = cacheDir;
	}

	public static DiskCache_4_Image openCache() {
		final File cacheDir = getDiskCacheDir(DISK_CACHE_DIR);
		if (!cacheDir.exists()) {
			// mkdir creates only the last path segment. If the parent is absent, the directory is
			// not created, the check below fails and null is returned.
			cacheDir.mkdir();
		}
		if (cacheDir.isDirectory() && cacheDir.canWrite()) {
			return new DiskCache_4_Image(cacheDir);
		}
		return null;
	}

	public static File getDiskCacheDir(String uniqueName) {
		final String cachePath = Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		return new File(cachePath + File.separator + uniqueName);
	}

	private static void clearCache(final File cacheDir) {
		final File[] files = cacheDir.listFiles();
		if (files == null) {
			return;
		}
		for (int i = 0; i < files.length; i++) {
			// File.delete removes only files and empty directories, so non-empty subfolders
			// remain.
			files[i].delete();
		}
	}

	public static String getFilePath(final String urlstr) {
		String fileName = null;
		try {
			fileName = URLEncoder.encode(urlstr.replace("*", "") + "zc",
					"UTF-8");
			if (fileName.length() >= 244) {
				fileName = fileName.substring(0, 200);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return fileName;
	}

	public String createFilePath(final File cacheDir, final String urlstr) {
		return new StringBuilder(cacheDir.getAbsolutePath()).append(
				File.separator).append(getFilePath(urlstr)).toString();
	}

	public String createFilePath(final String urlstr) {
		return createFilePath(mCacheDir, urlstr);
	}

	/**
	 * Returns the absolute path only when the file already exists, otherwise null.
	 */
	public String get(final String urlstr) {
		String path = createFilePath(mCacheDir, urlstr);
		if (!(new File(path).exists())) {
			path = null;
		}
		return path;
	}

	public boolean containsKey(final String urlstr) {
		final String path = createFilePath(mCacheDir, urlstr);
		return new File(path).exists();
	}

	public void clearCache() {
		clearCache(mCacheDir);
	}

	/**
	 * Clears the named directory under external storage, not this instance's directory.
	 */
	public void clearCache(String uniqueName) {
		final File cacheDir = getDiskCacheDir(uniqueName);
		clearCache(cacheDir);
	}
}
