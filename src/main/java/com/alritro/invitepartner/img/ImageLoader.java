/*
 * Loads one remote image per instance at a time, on a thread pool shared by all instances that
 * initialize must create first. loadRemoteImage records the url, options and MD5 file name and
 * sets mode to 1; until clearparams or cancel returns mode to 0, new requests are ignored. run
 * tries the file under opt.folder, then downloads through HttpConnectionWrapper, then reads the
 * URL stream directly and saves it. A decoded bitmap is cut to a centered square with rounded
 * corners and stored in the memory cache under the MD5 name. The listener then receives it, or
 * null on failure, on the pool thread.
 */
package com.alritro.invitepartner.img;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

import com.alritro.invitepartner.img.zc.ImageCache_ZC;
import com.alritro.invitepartner.img.zc.ImageResizer_ZC;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class ImageLoader implements Runnable {

    public interface OnImageLoadedListener {
        void onImageLoaded(String url, Bitmap bitmap);
    }

    public static final class Option {
        public String folder;
        public boolean isBusy;
        public boolean isChangeYJ;
        public int reqh;
        public int reqw;
    }

    /**
     * Static and shared by every loader; null until initialize is called.
     */
    private static ExecutorService executorService;
    private HttpConnectionWrapper httpConnectionWrapper;

    private Option opt;
    private String url;
    /**
     * 0 when idle and 1 while a request is recorded or running.
     */
    private int mode;
    /**
     * Set once the disk file has been tried, so run does not decode it a second time.
     */
    private boolean diskCacheInvoked;

    /**
     * MD5 of the url, used both as the file name under opt.folder and as the memory cache key.
     */
    private String encodeName;
    private Future<?> future;

    private OnImageLoadedListener onImageLoadedListener;
    private ImageCache_ZC mImageCache;

    public void setImageCache(ImageCache_ZC cacheCallback) {
        mImageCache = cacheCallback;

    }

    public ImageCache_ZC getImageCache() {
        return mImageCache;
    }

    public OnImageLoadedListener getOnImageLoadedListener() {
        return onImageLoadedListener;
    }

    public void setOnImageLoadingListener(OnImageLoadedListener onImageLoadingListener) {
        this.onImageLoadedListener = onImageLoadingListener;
    }

    public ImageLoader(Context context) {
        this(context, 5000, 10000);
    }

    public ImageLoader(Context context, int conntimout, int sotimeout) {
        this.httpConnectionWrapper = new HttpConnectionWrapper(context);
    }

    /**
     * Returns the loader to idle so the next loadRemoteImage is accepted; called at the end of run
     * and after a synchronous disk hit.
     */
    private void clearparams() {
        this.mode = 0;
        diskCacheInvoked = false;
        this.url = null;
        this.opt = null;
        this.encodeName = null;
        this.future = null;
    }

    public Bitmap loadRemoteImage(String url, Option opt, boolean async, boolean autoTask) {
        Bitmap bitmap = null;
        if (mode == 0) {
            if (url.startsWith("http://")) {
                this.url = url;
                this.mode = 1;
                this.opt = opt;
                this.encodeName = StringUtils.encodeMD5(this.url);
                diskCacheInvoked = false;
                if (async) {
                    if (autoTask) {
                        future = executorService.submit(this);
                    }
                    return null;
                } else {
                    bitmap = loadRemoteImageFromCache(true);
                    if (bitmap != null) {
                        clearparams();
                    }
                    return bitmap;
                }
            }

        }
        return bitmap;
    }

    /**
     * Submits this loader's current request whatever the mode, so it should follow a recorded
     * request.
     */
    public void manualSubmitIfNecessary() {
        future = executorService.submit(this);
    }

    private Bitmap loadRemoteImageFromCache(boolean autoDownload) {
        diskCacheInvoked = true;
        Bitmap cbitmap = null;
        // The folder is joined to the name with no separator, so it must end with one.
        String picturepath = opt.folder + encodeName;
        File diskCacheFile = new File(picturepath);
        // 检查缓存是否存在
        if (diskCacheFile.exists() && !diskCacheFile.isDirectory()) {
            cbitmap = ImageResizer_ZC.decodeSampledBitmapFromFile(picturepath, opt.reqw,
                                                                  opt.reqh);
        }

        // 缓存不存在，提交下载线程
        if (cbitmap == null && autoDownload) {
            // 提交下载线程
            future = executorService.submit(this);
        }
        return cbitmap;
    }

    /**
     * Interrupts the queued or running task, aborts the connection and returns to idle; does
     * nothing when already idle.
     */
    public void cancel() {
        if (mode != 0) {
            if (future != null) {
                future.cancel(true);
                future = null;

            }
            if (this.httpConnectionWrapper != null) {
                httpConnectionWrapper.cancel();
            }

            mode = 0;
        }
    }

    /**
     * Reads opt, url and encodeName as loadRemoteImage set them, so it must only run after a
     * request is recorded.
     */
    @Override
    public void run() {
        Bitmap bitmap = null;

        boolean isLoadDiskImage = false;
        String picturepath = opt.folder + encodeName;
        // 忙碌状态下只检查本地文件是否存在
        if (opt.isBusy) {
            File file = new File(picturepath);
            if (file.exists()) {// 文件存在则不再下载
                isLoadDiskImage = true;
            }
        } else {
            if (!diskCacheInvoked) {
                bitmap = loadRemoteImageFromCache(false);
            }
        }

        if (bitmap == null && !isLoadDiskImage) {

            try {
                if (!httpConnectionWrapper.execute(url, picturepath)) {
                    // A cancelled or failed download leaves a cut-off file behind.
                    new File(picturepath).delete();
                }
                // 压缩
                bitmap = ImageResizer_ZC.decodeSampledBitmapFromFile(picturepath, opt.reqw,
                                                                     opt.reqh);
            } catch (Throwable e) {
                bitmap = null;
            }
            // Fallback path: the URL is opened twice, first decoding bounds only, then decoding
            // full size at RGB_565, saving it to picturepath and decoding the saved file again
            // with sampling.
            if (bitmap == null && !isLoadDiskImage) {

                try {
                    // 先只解析图片边沿，获取宽高
                    InputStream is = new URL(url).openStream();
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    opts.inJustDecodeBounds = true;

                    BitmapFactory.decodeStream(is, null, opts);
                    is.close();
                    BitmapFactory.Options opts2 = new BitmapFactory.Options();
                    opts2.inSampleSize = 1;
                    opts2.inJustDecodeBounds = false;
                    opts2.inPreferredConfig = Bitmap.Config.RGB_565;
                    opts2.inPurgeable = true;
                    opts2.inInputShareable = true;

                    // 下载图片
                    is = new URL(url).openStream();
                    Bitmap tmp = BitmapFactory.decodeStream(is, null, opts2);
                    is.close();
                    // A stream that decodes to nothing is treated as an I/O failure, leaving
                    // bitmap null.
                    if (tmp == null) {
                        throw new IOException();
                    }
                    // 保存到本地
                    BitmapUtils.saveImage(picturepath, tmp);
                    // 释放bitmap
                    tmp.recycle();

                    // 正常解析并压缩图片
                    bitmap = ImageResizer_ZC.decodeSampledBitmapFromFile(picturepath, opt.reqw,
                                                                         opt.reqh);
                } catch (MalformedURLException e) {
                    bitmap = null;
                } catch (IOException e) {
                    bitmap = null;
                }
            }
        }
        // 保存到内存中
        if (bitmap != null && mImageCache != null) {

            // The cached and delivered bitmap is the rounded 5 px square, not the decoded file.
            bitmap = toRoundCorner(bitmap, 5, opt.reqw, opt.reqh);
            // 保存到内存缓存中
            mImageCache.addBitmapToCache(encodeName, bitmap);
        }

        if (bitmap == null) {
            Log.e("", "" + url);
        }
        // 提供回调，显示图片
        if (onImageLoadedListener != null) {
            onImageLoadedListener.onImageLoaded(url, bitmap);
        }

        clearparams();

    }

    /**
     * 把图片变成圆角
     *
     * @param bitmap  需要修改的图片
     * @param pixels  图片圆角的弧度(单位:像素(px))
     * @return 圆角图片
     */
    public static Bitmap toRoundCorner(Bitmap bitmap, int pixels, int reqw, int reqh) {
        // A bitmap smaller than requested in either dimension is scaled by the shorter side first,
        // then centered and cropped square. For example, 50x100 with reqw 100 gives scale 2, so
        // 100x200, then a crop with top (200-100)/2 = 50 gives 100x100.
        if (bitmap.getWidth() < reqw || bitmap.getHeight() < reqh) {
            int cx = bitmap.getWidth();
            int cy = bitmap.getHeight();
            float scale = cx < cy ? ((float) reqw / cx) : ((float) reqh / cy);
            Matrix m = new Matrix();
            m.postScale(scale, scale);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, cx, cy, m, true);
        }
        if (bitmap.getWidth() != bitmap.getHeight()) {
            if (bitmap.getWidth() < bitmap.getHeight()) {
                int top = (bitmap.getHeight() - bitmap.getWidth()) / 2;
                Bitmap tmp = Bitmap.createBitmap(bitmap, 0, top, bitmap.getWidth(),
                        bitmap.getWidth());
                if (tmp != null && bitmap != tmp) {
                    bitmap = tmp;
                }
            } else {
                int left = (bitmap.getWidth() - bitmap.getHeight()) / 2;
                Bitmap tmp = Bitmap.createBitmap(bitmap, left, 0, bitmap.getHeight(),
                        bitmap.getHeight());
                if (tmp != null && bitmap != tmp) {
                    bitmap = tmp;
                }
            }
        }
        // The rounded rectangle is drawn as a mask and the bitmap is drawn over it with SRC_IN, so
        // only pixels inside the mask survive and the corners stay transparent in the ARGB_8888
        // output.
        Bitmap output = Bitmap
                .createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);
        final float roundPx = pixels;
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        int argb = 0xff424242;
        paint.setColor(argb);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /**
     * 初始化线程池
     */
    public static synchronized void initialize(Context context, int maxThread) {
        // Only the first call creates the pool; a maxThread of zero or less gives one thread.
        if (executorService == null) {
            executorService = Executors.newFixedThreadPool(maxThread > 0 ? maxThread : 1);
        }
    }

    /**
     * Tracks total bitmap bytes as rowBytes times height. When a put pushes the total past 2 MiB,
     * every entry is dropped and only the new one kept; for example 1.9 MiB plus a 0.5 MiB bitmap
     * gives 2.4 MiB, so the map is cleared and holds 0.5 MiB.
     */
    static class CoutingMap extends HashMap<String, Bitmap> {

        private static final long serialVersionUID = -1078613487608983748L;

        private long contentSize;

        @Override
        public Bitmap put(String key, Bitmap bmp) {
            // Removing the old entry first subtracts its size, so replacing a key is not counted
            // twice.
            Bitmap old = remove(key);
            long size = bmp != null ? (long) bmp.getRowBytes() * bmp.getHeight() : 0;
            contentSize += size;
            if (contentSize > 2 * 1024 * 1024) {
                clear();
                contentSize = size;
            }
            super.put(key, bmp);
            return old;
        }

        @Override
        public Bitmap remove(Object key) {
            Bitmap bmp = super.remove(key);
            if (bmp != null) contentSize -= bmp.getRowBytes() * bmp.getHeight();
            return bmp;
        }

        @Override
        public void clear() {
            contentSize = 0;
            super.clear();
        }

    }

}
