/*
 * Implements ImageWorker's processBitmap. Local paths are decoded straight from the file. http
 * addresses are looked up in the cache's disk directory, downloaded into it when absent, and the
 * file is then decoded at the requested size. addImageCache must be called before loading, or http
 * addresses yield null. Each download goes to a temporary file named for its thread and is renamed
 * into place when complete.
 */
package com.alritro.invitepartner.img.zc;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.FragmentManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 从网络取图：先下载到页面的磁盘缓存（已下载过的不再下载），再按尺寸解码。本地路径直接解码。
 */
public class ImageFetcher extends ImageWorker {

	public ImageFetcher(Context context) {
		super(context);
	}

	public void addImageCache(FragmentManager fragmentManager, ImageCache.ImageCacheParams cacheParams) {
		mImageCache = ImageCache.getInstance(fragmentManager, cacheParams);
	}

	@Override
	protected Bitmap processBitmap(ImageCache cache, String data, int width, int height,
			boolean isBusy, ImageWorkerCallBack callBack) {
		if (!data.startsWith("http")) {
			return ImageResizer_ZC.decodeSampledBitmapFromFile(data, width, height);
		}
		final File file = cache == null ? null : cache.getDiskCacheFile(data);
		// The result is null when there is no cache or no directory. When the file is absent, a
		// busy list gets null without a download, and otherwise a failed download gives null.
		if (file == null || (!file.exists() && (isBusy || !download(data, file, callBack)))) {
			return null;
		}
		return ImageResizer_ZC.decodeSampledBitmapFromFile(file.getPath(), width, height);
	}

	/** 下载到临时文件，完整后再改名，别的线程不会读到一半的文件 */
	private static boolean download(String url, File file, ImageWorkerCallBack callBack) {
		// The thread id in the suffix stops two workers that fetch the same URL from writing one
		// temporary file.
		final File part = new File(file.getPath() + "." + Thread.currentThread().getId());
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			// getContentLength is -1 when the server does not send a length, and progress is then
			// not reported.
			final int fileSize = conn.getContentLength();
			try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(part)) {
				byte[] buffer = new byte[8192];
				int currentSize = 0;
				for (int n; (n = in.read(buffer)) != -1;) {
					out.write(buffer, 0, n);
					currentSize += n;
					if (callBack != null && fileSize > 0) {
						callBack.onImageLoadIngCallBack(fileSize, currentSize);
					}
				}
			}
			// The download only counts as complete if the rename succeeds.
			return part.renameTo(file);
		} catch (Exception e) {
			// The partial file is removed on any failure, such as a timeout or a write error.
			part.delete();
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
