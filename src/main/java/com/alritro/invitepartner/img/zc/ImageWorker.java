/*
 * Loads images into ImageViews on a pool of three background threads shared by the whole app, then
 * shows the result on the main thread. Each request is keyed by address, size and rounding. The
 * key is looked up in the memory cache first and is recorded as the view's latest request. A
 * result that arrives after the view was given another key is dropped. Subclasses supply
 * processBitmap for fetching and decoding, and setExitTasksEarly pauses work in step with the
 * screen's lifecycle.
 */
package com.alritro.invitepartner.img.zc;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.alritro.invitepartner.R;
import com.alritro.invitepartner.img.ImageLoader;

import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 在后台线程取图、解码，再回到主线程放进 ImageView。内存缓存里有的图直接显示。
 * A view that was handed another picture meanwhile keeps the newer one.
 */
public abstract class ImageWorker {

	/** 取图的开始、进度（字节）、结束，在后台线程回调 */
	public interface ImageWorkerCallBack {
		void onStartWorkCallBack();

		void onImageLoadIngCallBack(int fileSize, int currentSize);

		void onEndWorkCallBack();
	}

	/**
	 * The pool is static, so all workers share its three threads, and further requests wait in its
	 * queue.
	 */
	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);

	protected final Resources mResources;
	protected ImageCache mImageCache;
	/**
	 * Results are posted to the main looper because views may only be changed on that thread.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	// 每个 View 最后要的图（只在主线程读写）
	private final WeakHashMap<ImageView, String> mViewKeys = new WeakHashMap<ImageView, String>();
	private boolean mFadeInBitmap = true;
	/**
	 * It is volatile because the main thread writes it and the pool threads read it.
	 */
	private volatile boolean mExitTasksEarly;

	protected ImageWorker(Context context) {
		mResources = context.getResources();
	}

	/** Shows the loading image while it loads, fetches even when nothing is cached. */
	public void loadImage(String data, ImageView imageView, int width, int height, int loadingType,
			boolean round) {
		loadImage(data, imageView, width, height, loadingType, round, true, false, null);
	}

	public void loadImage(String data, ImageView imageView, int width, int height, int loadingType,
			boolean round, boolean showLoading, boolean isBusy) {
		loadImage(data, imageView, width, height, loadingType, round, showLoading, isBusy, null);
	}

	/**
	 * @param data        http 地址或本地图片文件路径
	 * @param width       解码尺寸（像素），图至少这么大，按 2 的幂缩小
	 * @param loadingType 加载中的图：0 无（清空），1、2 头像，3 图片
	 * @param round       裁成正方形并加 5px 圆角
	 * @param showLoading 加载时先放上加载中的图（取不到时就一直是它）
	 * @param isBusy      列表快速滑动中：只用已缓存的图，不下载
	 * @param callBack    取图进度，可为 null
	 */
	public void loadImage(final String data, final ImageView imageView, final int width,
			final int height, int loadingType, final boolean round, boolean showLoading,
			final boolean isBusy, final ImageWorkerCallBack callBack) {
		// For example, data "pic" at 100x100 with rounding gives "pic_100x100_r"; the same picture
		// at another size, or without rounding, is cached separately.
		final String key = data + "_" + width + "x" + height + (round ? "_r" : "");
		// The cache is read once into a local, so a queued task keeps using it even if closeCache
		// later clears the field.
		final ImageCache cache = mImageCache;
		// The key is recorded before the cache hit returns, so a pending load for an earlier key
		// cannot replace this picture later.
		mViewKeys.put(imageView, key);
		Bitmap bitmap = cache == null ? null : cache.getBitmapFromMemCache(key);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		if (showLoading) {
			// Only 3 and values above 0 are tested, so negative types also clear the view and
			// types above 3 show the avatar image.
			imageView.setImageResource(loadingType == 3 ? R.drawable.timeline_image_loading
					: loadingType > 0 ? R.drawable.boy : 0);
		}
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				// While paused, a task skips all work and posts a null result, which the main
				// thread then ignores.
				if (!mExitTasksEarly) {
					if (callBack != null) {
						callBack.onStartWorkCallBack();
					}
					bitmap = processBitmap(cache, data, width, height, isBusy, callBack);
					if (bitmap != null && round) {
						// Rounding happens before caching, so the bitmap stored under the "_r" key
						// is already rounded.
						bitmap = ImageLoader.toRoundCorner(bitmap, 5, width, height);
					}
					if (bitmap != null && cache != null) {
						// This runs on a pool thread; LruCache synchronizes its own access.
						cache.addBitmapToCache(key, bitmap);
					}
					if (callBack != null) {
						callBack.onEndWorkCallBack();
					}
				}
				final Bitmap result = bitmap;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// The pause flag is checked again because the pause may have come during
						// the fetch. A null result leaves the loading image in place.
						if (result != null && !mExitTasksEarly && key.equals(mViewKeys.get(imageView))) {
							setImageBitmap(imageView, result);
						}
					}
				});
			}
		});
	}

	/** 在后台线程取图并按尺寸解码，取不到为 null */
	protected abstract Bitmap processBitmap(ImageCache cache, String data, int width, int height,
			boolean isBusy, ImageWorkerCallBack callBack);

	private void setImageBitmap(ImageView imageView, Bitmap bitmap) {
		if (mFadeInBitmap) {
			// 200ms 淡入
			final TransitionDrawable td = new TransitionDrawable(new Drawable[] {
					new ColorDrawable(Color.TRANSPARENT), new BitmapDrawable(mResources, bitmap) });
			imageView.setImageDrawable(td);
			td.startTransition(200);
		} else {
			imageView.setImageBitmap(bitmap);
		}
	}

	public void setImageFadeIn(boolean fadeIn) {
		mFadeInBitmap = fadeIn;
	}

	/** true（onPause）：没做完的取图不再显示，新的不再开始；false（onResume）恢复 */
	public void setExitTasksEarly(boolean exitTasksEarly) {
		mExitTasksEarly = exitTasksEarly;
	}

	/** Each download is written to its file whole, so nothing is left to write out. */
	public void flushCache() {
	}

	/**
	 * Empties memory and this screen's disk directory; after closeCache it does nothing.
	 */
	public void clearCache() {
		if (mImageCache != null) {
			mImageCache.clearCache();
		}
	}

	/** 页面结束：不再用这个缓存 */
	public void closeCache() {
		// Later loads then skip both caches, and ImageFetcher returns null for http addresses.
		// Tasks already queued keep the cache they captured.
		mImageCache = null;
	}
}
