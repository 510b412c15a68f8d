/*
 * Pairs a memory LRU cache with a disk directory for one name, and keeps one instance per name in
 * each FragmentManager through a retained fragment with no view. getInstance creates the fragment
 * and the cache on the first call, and returns the same cache after the screen is recreated.
 * ImageCacheParams picks the directory and the memory size in KB before the cache is built. The
 * directory itself is only created when getDiskCacheFile is called.
 */
package com.alritro.invitepartner.img.zc;

import android.content.Context;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.io.File;

/**
 * 一个页面的图片缓存：内存 LRU（ImageCache_ZC）加磁盘目录（下载下来的原图，一个 URL 一个文件）。
 */
public class ImageCache extends ImageCache_ZC {

	private final File diskCacheDir;

	private ImageCache(ImageCacheParams params) {
		super(params.memCacheSize);
		diskCacheDir = params.diskCacheDir;
	}

	/**
	 * The cache of this name, held by a retained fragment of the screen, so it outlives a
	 * rotation.
	 */
	public static ImageCache getInstance(FragmentManager fragmentManager, ImageCacheParams params) {
		// The tag includes the unique name, so caches with different names on one screen get
		// separate fragments.
		final String tag = "ImageCache_" + params.uniqueName;
		RetainFragment fragment = (RetainFragment) fragmentManager.findFragmentByTag(tag);
		if (fragment == null) {
			fragment = new RetainFragment();
			// commitAllowingStateLoss does not throw when the screen's state has already been
			// saved.
			fragmentManager.beginTransaction().add(fragment, tag).commitAllowingStateLoss();
		}
		// A fragment found again after rotation still holds its cache, so the params passed on
		// that call are ignored.
		if (fragment.cache == null) {
			fragment.cache = new ImageCache(params);
		}
		return fragment.cache;
	}

	/** 这个 URL 的磁盘缓存文件；目录建不起来时为 null */
	public File getDiskCacheFile(String url) {
		// mkdirs recreates the directory when it is gone. Its false return when the directory
		// already exists is ignored, and isDirectory decides the result.
		diskCacheDir.mkdirs();
		return diskCacheDir.isDirectory() ? new File(diskCacheDir, DiskCache_4_Image.getFilePath(url)) : null;
	}

	/** 清空内存和这个页面的磁盘目录 */
	public void clearCache() {
		clearMemCache();
		// listFiles gives null when the directory is missing or unreadable. delete removes files
		// and empty folders only.
		File[] files = diskCacheDir.listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}

	public static class ImageCacheParams {
		final String uniqueName;
		final File diskCacheDir;
		/**
		 * The default is 5 × 1024 KB, that is 5 MB.
		 */
		int memCacheSize = 5 * 1024; // KB

		/** 磁盘目录：SD 卡上的 InvitePartner/cache/uniqueName，没有 SD 卡时用应用自己的缓存目录 */
		public ImageCacheParams(Context context, String uniqueName) {
			this.uniqueName = uniqueName;
			diskCacheDir = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
					? DiskCache_4_Image.getDiskCacheDir(DiskCache_4_Image.DISK_CACHE_DIR + File.separator + uniqueName)
					: new File(context.getCacheDir(), uniqueName);
		}

		/** 内存缓存占应用最大内存的比例，如 0.1f */
		public void setMemCacheSizePercent(float percent) {
			// For example, 0.1 with a 64 MB heap gives 0.1 × 67108864 / 1024 = 6553.6, rounded to
			// 6554 KB. It only takes effect if called before getInstance builds the cache.
			memCacheSize = Math.round(percent * Runtime.getRuntime().maxMemory() / 1024);
		}
	}

	/** 不显示界面的 fragment，只为在页面重建时留住缓存 */
	public static class RetainFragment extends Fragment {
		ImageCache cache;

		public RetainFragment() {
			setRetainInstance(true);
		}
	}
}
