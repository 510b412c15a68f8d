/*
 * An ImageView that shows a default image, then replaces it with a remote image taken from the
 * memory cache, from a synchronous disk read, or from a background load whose result comes back
 * through onImageLoaded. init(int, ...) must run before load, cancel or the display methods,
 * because it creates the ImageLoader and the handler. Background results are checked against the
 * current url, parked in pendingBitmap and posted to InternalHandler. The handler fades the image
 * in, or shows the default image on failure, on the thread that called init. The Option object is
 * shared by reference with the loader, so setMyBusy is seen by a task already queued.
 */
package com.alritro.invitepartner.img;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.alritro.invitepartner.R;
import com.alritro.invitepartner.img.zc.ImageCache_ZC;

import java.lang.ref.WeakReference;

public class AsyncImageView extends ImageView implements ImageLoader.OnImageLoadedListener {

	private InternalHandler handler;
	/**
	 * Held weakly so the view does not keep its context alive; once the handler finds it
	 * collected, the field is nulled and init(int, ...) then does nothing.
	 */
	private WeakReference<Context> contextReference;
	private ImageLoader imageLoader;
	private ImageLoader.Option opt;
	private int defaultImageResource;
	/**
	 * The url now requested; null means the default image is showing, and load compares against it
	 * to skip repeated requests.
	 */
	private String url;
	private ImageCache_ZC cache_zc;
	/**
	 * Hands a decoded bitmap from the loader's worker thread to the handler, which clears it after
	 * each success message.
	 */
	private Bitmap pendingBitmap;
	/**
	 * When false, a background request is only recorded by the loader and runs only after
	 * ImageLoader.manualSubmitIfNecessary.
	 */
	private boolean autoTask;

	public void setCache(ImageCache_ZC cache_zc) {
		this.cache_zc = cache_zc;
	}

	public ImageCache_ZC getCache() {
		return cache_zc;
	}

	/**
	 * While busy, a loader task that finds the file already on disk neither decodes nor downloads
	 * it and reports null, which shows the default image.
	 */
	public void setMyBusy(boolean busyState) {
		this.opt.isBusy = busyState;
	}

	public AsyncImageView(Context context) {
		super(context);
		init(context);
	}

	public AsyncImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public AsyncImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		contextReference = new WeakReference<Context>(context);
		opt = new ImageLoader.Option();
	}

	public void changeDefaultImageRes(int defaultImageResource) {
		this.defaultImageResource = defaultImageResource;
	}

	/**
	 * Runs once: because of the imageLoader null check, later calls change nothing, so the default
	 * image can then only be changed through changeDefaultImageRes.
	 */
	public void init(int defaultImageResource, boolean isRaw, int reqw, int reqh, String folder,
							 boolean autoTask) {
		if (contextReference != null) {
			Context appcontext = contextReference.get();
			if (imageLoader == null && appcontext != null) {
				this.imageLoader = new ImageLoader(appcontext);
				this.imageLoader.setOnImageLoadingListener(this);
				this.defaultImageResource = defaultImageResource;
				opt.folder = folder;
				this.setImageResource(defaultImageResource);
				opt.reqw = reqw;
				opt.reqh = reqh;
				handler = new InternalHandler(this);
				this.autoTask = autoTask;
			}
		}
	}

	public void cancel() {
		this.imageLoader.cancel();
	}

	public void displayDefaultImage() {
		url = null;
		this.showDefaultImage();
		this.imageLoader.cancel();
	}

	private void showDefaultImage() {
		setImageResource(defaultImageResource);
	}

	public void displayDefaultImageBg() {
		url = null;
		setImageResource(R.drawable.transparent);
		this.imageLoader.cancel();
	}

	public void load(String remoteimg, Size[] cacheSize, boolean showloading,
							 boolean isBusy) {
		// Calling load twice with the same url does nothing the second time; a failed load resets
		// url to null so the same url can be retried.
		if (url == null || !url.equals(remoteimg)) {
			url = remoteimg;
			this.imageLoader.cancel();
			// A null or empty url shows the default image without starting a request.
			if (url != null && !TextUtils.isEmpty(this.url)) {
				Bitmap bitmap;
				if (cache_zc != null) {
					// The key is the MD5 of the url, the same name ImageLoader uses when it adds
					// the finished bitmap to this cache.
					bitmap = cache_zc.getBitmapFromMemCache(StringUtils.encodeMD5(url));
					if (bitmap != null) {
						setImageBitmap(bitmap);
						return;
					}
				}
				// When busy, the placeholder replaces any previous picture while the request
				// waits.
				if (isBusy) {
					showDefaultImage();
				}
				this.imageLoader.setImageCache(cache_zc);
				// showloading is the loader's async flag: true returns null and the result arrives
				// through onImageLoaded, while false decodes the disk file here and queues a
				// download on a miss.
				bitmap = imageLoader.loadRemoteImage(url, opt,
						showloading, autoTask);
				if (bitmap != null && !bitmap.isRecycled()) {
					setImageBitmap(bitmap);
				}
			} else {
				this.showDefaultImage();
			}
		}
	}

	public ImageLoader getImageLoader() {
		return imageLoader;
	}

	@Override
	public void onImageLoaded(String url, Bitmap bitmap) {
		// Results for a url that is no longer current are dropped, for example after the view was
		// asked for another url.
		if (this.url != null && url.equals(this.url)) {
			if (bitmap == null) {
				handler.sendEmptyMessage(2);
				// Reset so that a later load of the same url is not skipped.
				this.url = null;
			} else {
				this.pendingBitmap = bitmap;
				// Called on a pool thread, so the view is only touched inside the handler.
				handler.sendEmptyMessage(0);
			}
		}
	}

	/**
	 * Holds the view weakly so that queued messages do not keep it alive.
	 */
	private static final class InternalHandler extends Handler {

		private WeakReference<AsyncImageView> imageRefence;

		private InternalHandler(AsyncImageView imageView) {
			imageRefence = new WeakReference<AsyncImageView>(imageView);
		}

		/**
		 * Message 0 fades in pendingBitmap over 200 ms, and message 2 shows the default image. If
		 * the context is gone, the context reference and pending bitmap are dropped and nothing is
		 * shown.
		 */
		public void handleMessage(Message msg) {
			if (imageRefence != null) {
				AsyncImageView img = imageRefence.get();
				// Once the view or its context reference is gone, the handler drops its own
				// reference and ignores every later message.
				if (img != null && img.contextReference != null) {
					Context appcontext = img.contextReference.get();
					if (appcontext == null) {
						img.contextReference = null;
						if (img.pendingBitmap != null) {
							img.pendingBitmap = null;
						}
					} else {
						if (msg.what == 0) {

							if (img.pendingBitmap != null && !img.pendingBitmap.isRecycled()) {
								try {
									TransitionDrawable transitionDwb = new TransitionDrawable(
											new Drawable[] {
													new ColorDrawable(android.graphics.Color.TRANSPARENT),
													new BitmapDrawable(img.contextReference
															.get().getResources(), img.pendingBitmap) });
									img.setImageDrawable(transitionDwb);
									transitionDwb.startTransition(200);
								} catch (Exception e) {
								}
							}
							img.pendingBitmap = null;
						} else if (msg.what == 2) {
							img.showDefaultImage();
						}
					}
				} else {
					imageRefence = null;
				}
			}
		}
	}
}
