/*
 * Shows a full-window avatar overlay on top of the activity and fills it with a picture. show
 * picks the first non-empty of the big, normal and mini addresses, then takes the bitmap from the
 * disk cache or downloads it on MyThread, and scales the overlay open. The worker reports
 * progress, completion or failure as messages to handler, which updates the percentage text, the
 * SimpleView fill and the image on the UI thread. A touch on the opened overlay, or dismissView,
 * cancels the download and fades the overlay out, and onAnimationEnd then hides it.
 */
package com.alritro.invitepartner.viewadapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alritro.invitepartner.R;
import com.alritro.invitepartner.img.AsyncImageView;
import com.alritro.invitepartner.img.ImageCache;
import com.alritro.invitepartner.img.MD5;
import com.alritro.invitepartner.utils.SimpleView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

public class AvatarAnimHelper implements
		android.view.animation.Animation.AnimationListener, View.OnTouchListener {

	private RelativeLayout container;
	private RelativeLayout imagelayot;
	private AsyncImageView img;

	/** 是否正在播放动画 **/
	private boolean isAnimationRunning;
	/** 屏幕的最大宽度 **/
	private static int maxw;
	/** 淡出动画 **/
	private AlphaAnimation alphaAnimClosed;
	/** 扩大动画 **/
	private Animation animationOut;
	private RelativeLayout proyinc;
	private RelativeLayout proyincys;
	private float xh;
	private float yh;
	private RelativeLayout avagroup;
	private SimpleView sView;

	/**
	 * Sum of the chunk sizes received so far; END, CANCLE and ISCONEXCEPTION reset it to 0.
	 */
	private int nowSize;// 当前加载的尺寸

	private Bitmap bitmap;

	/**
	 * Written by the worker from getContentLength, which gives -1 when the server sends no length;
	 * in that case no percentage is shown.
	 */
	private int maxSize;// 最大网络文件尺寸

	private TextView avatextv;

	private static final int LOADING = 1;

	private static final int END = 2;

	private static final int CANCLE = 3;

	private static final int ISLOAD = 5;// 已经加载过的

	private static final int ISCONEXCEPTION = 6;// 网络异常

	private int screenW;

	private int screenH;
	/** 在Activivyt中保存一个弱应用，防止内存泄露 **/
	private WeakReference<Activity> reference;
	private MyThread mThread;

	public AvatarAnimHelper(Activity activity) {

		reference = new WeakReference<Activity>(activity);

		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Inflated without a parent, hidden, and then added to the decor view with full-size
		// params so that it covers the whole window.
		container = (RelativeLayout) inflater.inflate(
				R.layout.avatarwindows, null, false);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		container.setVisibility(View.GONE);
		img = (AsyncImageView) container.findViewById(R.id.imageurl_big);
		imagelayot = (RelativeLayout) container.findViewById(R.id.imagelayot);
		proyinc = (RelativeLayout) container.findViewById(R.id.proyinc);
		proyincys = (RelativeLayout) container.findViewById(R.id.proyincys);

		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		maxw = dm.widthPixels - 10;
		screenW = dm.widthPixels;
		screenH = dm.heightPixels;
		ViewGroup view = (ViewGroup) activity.getWindow().getDecorView();
		view.addView(container, lp);

		avagroup = (RelativeLayout) container.findViewById(R.id.avagroup);

		sView = new SimpleView(activity);

		avagroup.addView(sView);

		avatextv = (TextView) container.findViewById(R.id.avatextv);

		// Created without a Looper, so it binds to the constructing thread's looper. That must be
		// the UI thread, because handleMessage changes views while MyThread sends to it from the
		// background.
		handler = new Handler() {

			// Every message first adds its loadingSize; only LOADING carries one, and for the
			// others getData yields an empty Bundle, so 0 is added.
			@Override
			public void handleMessage(Message msg) {

				// 每次加载了多少数据nowSize补充
				nowSize += msg.getData().getInt("loadingSize");

				if (msg.what == LOADING) {

					// Integer division: 30720 of 102400 bytes gives 30, so the text and the fill
					// both move in whole percents.
					if (maxSize > 0) {
						// 如果文件大小大于0字节时候才可以加载染色层
						avatextv
								.setText(nowSize * 100 / maxSize + "%");
						float bf = nowSize * 100 / maxSize;
						sView.setDrawMuch(bf);

					}

				}

				// 在共享区域设置图片

				else if (msg.what == END) {
					// Resets the counters so the next download starts from 0%. It then stores the
					// bitmap under the MD5 of its address, the same key show uses to look it up.
					nowSize = 0;
					maxSize = 0;
					avatextv.setText("0%");
					img.setImageBitmap(bitmap);
					proyincys.setVisibility(View.GONE);

					sView.setDrawMuch(0);
					imagelayot.setVisibility(View.VISIBLE);

					String sUrl = msg.getData().getString("strUrl");
					ImageCache.saveInDiskCache(
							MD5.encode(sUrl), bitmap);

				} else if (msg.what == CANCLE || msg.what == ISCONEXCEPTION) {

					// Cancel and failure only reset the progress display; the image layout stays
					// hidden.
					nowSize = 0;
					maxSize = 0;
					avatextv.setText("0%");
					proyincys.setVisibility(View.GONE);
					sView.setDrawMuch(0);

				} else if (msg.what == ISLOAD) {

					// 已经转载过的
					proyincys.setVisibility(View.GONE);
					// show has already put the cached bitmap in the bitmap field, so it is shown
					// without progress.
					img.setImageBitmap(bitmap);
					imagelayot.setVisibility(View.VISIBLE);

				}

			}
		};

	}

	/**
	 * 显示头像浮层，依次尝试大图、普通图和小图
	 * 
	 * @param big
	 * @param normal
	 * @param mini
	 * @param sex
	 */
	public final void show(String big, String normal,String mini,String sex) {

		// Refuses while an animation runs or when the activity is gone or finishing.
		if (isAnimationRunning || reference == null
				|| reference.get() == null || reference.get().isFinishing()) {

			return;

		}
		
		// && binds tighter than ||, so the default image is used when all three addresses are
		// empty or all three are the text "null"; sex "2" picks the girl drawable, anything else
		// the boy one.
		if(TextUtils.isEmpty(big) && TextUtils.isEmpty(normal) && TextUtils.isEmpty(mini)
				|| "null".equals(big) && "null".equals(mini) && "null".equals(normal)){
			
			/**如果没有头像则使用默认头像**/
			int headimg = "2".equals(sex)?R.drawable.girl:R.drawable.boy;
			img.changeDefaultImageRes(headimg);

		}

		proyincys.setVisibility(View.VISIBLE);
		imagelayot.setVisibility(View.GONE);

		// Stays set until onAnimationEnd; while set, show returns at once and touches start no
		// second close.
		isAnimationRunning = true;

		new RefreshImage() {

			@Override
			public void RefImage() {

				proyinc.setVisibility(View.GONE);
				imagelayot.setVisibility(View.VISIBLE);
			}

			@Override
			public void onChangeTheView(int what, int dibLenght, int maxSize) {

				AvatarAnimHelper.this.maxSize = maxSize;

				if (what == LOADING) {

					Message msg = new Message();
					msg.what = what;

					Bundle data = new Bundle();
					data.putInt("loadingSize", dibLenght);
					msg.setData(data);

					handler.sendMessage(msg);

				} else {

					Message msg = new Message();
					msg.what = what;

					handler.sendMessage(msg);
				}

			};

		};

		// Only the first non-empty address is used.
		if (!TextUtils.isEmpty(big)) {

			//从缓存中获取图片
			bitmap = ImageCache.loadFromDiskCache(
					MD5.encode(big), 0,0);

			// A cache hit is also delivered through handler as ISLOAD, so the image appears after
			// show returns.
			if (bitmap == null) {
				mThread = new MyThread(big);
				mThread.start();
			} else {

				Message msg = new Message();
				msg.what = ISLOAD;
				handler.sendMessage(msg);
			}

		}else if(!TextUtils.isEmpty(normal)){
			
			//从缓存中获取图片
			bitmap = ImageCache.loadFromDiskCache(
					MD5.encode(normal), 0,0);

			if (bitmap == null) {
				mThread = new MyThread(normal);
				mThread.start();
			} else {

				Message msg = new Message();
				msg.what = ISLOAD;
				handler.sendMessage(msg);
			}
			
		}else if(!TextUtils.isEmpty(mini)){
			
			//从缓存中获取图片
			bitmap = ImageCache.loadFromDiskCache(
					MD5.encode(mini), 0,0);

			if (bitmap == null) {
				mThread = new MyThread(mini);
				mThread.start();
			} else {

				Message msg = new Message();
				msg.what = ISLOAD;
				handler.sendMessage(msg);
			}
			
		}

		if (TextUtils.isEmpty(big) && TextUtils.isEmpty(normal) && TextUtils.isEmpty(mini)) {
			img.displayDefaultImage();
			proyincys.setVisibility(View.GONE);
			imagelayot.setVisibility(View.VISIBLE);
		}

		// Both animations are rebuilt on each show with this as listener; onAnimationEnd tells
		// them apart by identity with animationOut.
		animationOut = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF,
				0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

		animationOut.setAnimationListener(this);
		alphaAnimClosed = new AlphaAnimation(1, 0.1f);
		alphaAnimClosed.setAnimationListener(this);
		container.setVisibility(View.VISIBLE);
		container.startAnimation(animationOut);

	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// The open animation leaves the overlay visible and taking touches; the fade hides it and
		// removes the listener.
		if (animation == animationOut) {
			container.setVisibility(View.VISIBLE);
			container.clearAnimation();
			isAnimationRunning = false;
			container.setOnTouchListener(this);
		} else {
			container.setVisibility(View.GONE);
			container.clearAnimation();
			isAnimationRunning = false;
			container.setOnTouchListener(null);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Every touch is consumed so views under the overlay never get it; only the first one
		// after opening starts the close.
		if (!isAnimationRunning) {
			if (mThread != null) {
				// canceled stops the read loop at the next chunk, and interrupt wakes the thread
				// from its 20 ms sleep, whose InterruptedException ends it without a message.
				mThread.canceled = true;
				mThread.interrupt();
			}

			Message msg = new Message();
			msg.what = CANCLE;
			handler.sendMessage(msg);

			isAnimationRunning = true;
			container.startAnimation(this.alphaAnimClosed);
		}
		return true;
	}

	/**
	 * 一系列的加载后更新界面----------------------start
	 * **/

	// 更新浮动层的界面
	public class RefreshImage {

		public void onChangeTheView(int what, int dibLenght, int maxSize) {

		};

		public void RefImage() {

		};

	}

	// 加载网络图片是负载多少
	private Handler handler;

	// 开启线程加载网络图片
	private final class MyThread extends Thread {
		String httpImg;
		private boolean canceled;

		public MyThread(String httpImg) {
			this.httpImg = httpImg;
		}

		/**
		 * Reads the body into memory in 1 KB chunks and sends one LOADING message per chunk,
		 * carrying its length, after a 20 ms pause. It then decodes the whole array and sends END
		 * with the address.
		 */
		public void run() {
			ByteArrayOutputStream out = new ByteArrayOutputStream();

			InputStream in = null;
			HttpURLConnection httpClie = null;
			try {
				URL url = new URL(httpImg);
				httpClie = (HttpURLConnection) url.openConnection();

				httpClie.setDoInput(true);
				httpClie.connect();

				in = httpClie.getInputStream();
				maxSize = httpClie.getContentLength();
				httpClie.getHeaderFields();
				byte[] buffer = new byte[1024];
				int len = 0;
				while ((len = in.read(buffer)) != -1) {
					// Checked before each chunk is written, so a cancelled download sends no
					// further progress.
					if (canceled || isInterrupted()) {
						return;
					}
					out.write(buffer, 0, len);
					out.flush();

					Message msg = new Message();
					msg.what = LOADING;
					Bundle data = new Bundle();
					data.putInt("loadingSize", len);
					msg.setData(data);

					Thread.sleep(20);
					handler.sendMessage(msg);
				}

				in.close();
				httpClie.disconnect();

				// A cancel arriving after the last chunk still prevents END and the cache write.
				if (canceled || isInterrupted()) {
					return;
				}

				byte[] img = out.toByteArray();
				bitmap = BitmapFactory.decodeByteArray(img, 0, img.length);

				Message msg = new Message();
				msg.what = END;

				Bundle data = new Bundle();
				data.putString("strUrl", httpImg);
				msg.setData(data);
				handler.sendMessage(msg);

			} catch (InterruptedException e) {
			} catch (Exception e) {
				// Any other failure, including a malformed address, reports ISCONEXCEPTION so the
				// progress display is reset.
				Message msg = new Message();
				msg.what = ISCONEXCEPTION;
				handler.sendMessage(msg);
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
					}
				}
				if (httpClie != null) {
					try {
						httpClie.disconnect();
					} catch (Exception e2) {
					}
				}
			}
		}
	}

	/**
	 * -------------------------------------------end-------------------------
	 * -------------------
	 */

	public boolean dismissView() {
		// Performs the same close as onTouch but can be called from outside; it returns true only
		// when it started the fade.
		if (container != null && container.getVisibility() == View.VISIBLE) {
			if (mThread != null) {
				mThread.canceled = true;
				mThread.interrupt();
			}

			Message msg = new Message();
			msg.what = CANCLE;
			handler.sendMessage(msg);

			isAnimationRunning = true;
			container.startAnimation(this.alphaAnimClosed);
			return true;
		}
		return false;
	}

}
