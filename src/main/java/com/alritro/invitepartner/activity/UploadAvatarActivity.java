/*
 * Lets the user take or pick a photo, shows it under a fixed square frame, crops the framed area
 * to a file and uploads it. onResume opens the camera/gallery picker once; onActivityResult sets
 * mOriginalPath and uavatar and calls refreshImageview, which fits the bitmap to the screen width
 * and centres it on the frame. In avatar mode, touch gestures drag and pinch the image through
 * mMatrix, clamped against the frame bounds vbrX/vbrY. The confirm button crops on a worker thread
 * and posts to handler h, which starts UploadAvatarTask or UpLoadPicGBRequest depending on
 * isTheTuPianJiHe; onTaskDone and onTaskAbort report the outcome.
 */
package com.alritro.invitepartner.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.alritro.net.task.TaskCallBack;

import com.alritro.invitepartner.R;
import com.alritro.invitepartner.config.CameraAndGalleryHelper;
import com.alritro.invitepartner.config.Constants;
import com.alritro.invitepartner.config.DisplayUnit;
import com.alritro.invitepartner.data.CommonResult;
import com.alritro.invitepartner.img.BitmapHelper;
import com.alritro.invitepartner.request.UpLoadPicGBRequest;
import com.alritro.invitepartner.request.UploadAvatarTask;
import com.alritro.invitepartner.request.utils.WaitingDialog;
import com.alritro.invitepartner.utils.AvatarCrop;
import com.alritro.invitepartner.utils.CustomToastUtils;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * 上传头像
 */
public class UploadAvatarActivity extends DefaultActivity implements
		TaskCallBack {

	/**
	 * Gesture states kept in mode: DRAG after one finger goes down, ZOOM after a second finger
	 * goes down at least 10px away, NONE after any finger lifts.
	 */
	static final int DRAG = 1;
	static final int NONE = 0;
	static final int ZOOM = 2;

	private String mOriginalPath; // 图片原始地址
	private DialogInterface.OnClickListener mDialogListener;
	private String[] mDialogMenu;
	/**
	 * Path of the chosen image and later of the cropped file; null or empty means nothing usable
	 * has been picked, which the confirm button checks.
	 */
	private String uavatar;
	UploadAvatarTask task;
	UpLoadPicGBRequest requ;
	private Dialog mPickImageDialog;
	private Bitmap mPreviewBitmap;

	private Button textbuutton;
	private WaitingDialog wLog;
	private ImageView title_bar_left;
	/**
	 * 待裁剪为正方形的图像的宽高
	 */
	private int mBitmapWidth;
	private int mBitmapHeight;
	View vbr;
	View mainView;
	View btn_panel;
	private Runnable runs;
	/**
	 * mMatrix is the transform shown on imageviewicon; mSavedMatrix holds it at the start of a
	 * gesture so each move is recomputed from that point instead of piling up.
	 */
	private Matrix mMatrix = new Matrix();
	private Matrix mSavedMatrix = new Matrix();
	private ImageView imageviewicon;
	/**
	 * Picture mode when true: the image cannot be moved, the shadows are transparent and the
	 * upload goes through UpLoadPicGBRequest.
	 */
	private boolean isTheTuPianJiHe;
	private LinearLayout shadow1;
	private LinearLayout shadow2;
	private LinearLayout shadow3;
	private LinearLayout shadow4;

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Crops the area under vbr out of mOriginalPath into one fixed file path, overwriting any earlier
	 * crop, and returns that path. It reads vbr's window position and measured width, so it must
	 * run after layout.
	 */
	public String cacheToFile() {
		int[] loc = new int[2];
		vbr.getLocationInWindow(loc);
		String cacheFilePath = Constants.Paht.InvitePartner + "avatar.jpeg";
		AvatarCrop.squareCrop(mOriginalPath, cacheFilePath, 600,
				vbr.getMeasuredWidth(), loc[0], loc[1], imageviewicon, true,
				isTheTuPianJiHe);
		return cacheFilePath;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mainView = View.inflate(this, R.layout.registeravatar, null);
		setContentView(mainView);

		mDialogMenu = new String[] { getString(R.string.from_camera),
				getString(R.string.from_gallery) };

		initLogin();

		runs = new Runnable() {
			public void run() {
				hd.removeCallbacks(runs);

				uavatar = cacheToFile();
				wLog.dismiss();

				Map<String, String> param = new HashMap<String, String>();

				param.put("token", lp.getToken());
				param.put("uavatar", uavatar);
				param.put("type", lp.getMediaType());
				task = new UploadAvatarTask(UploadAvatarActivity.this, true,
						param);
				task.setCallBack(UploadAvatarActivity.this);
				task.exe();

			}
		};

		// 选择完毕
		textbuutton = (Button) findViewById(R.id.textbuutton);
		textbuutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// uavatar is cleared when the picker returns a non-OK result, so this also catches
				// a cancelled camera or gallery.
				if (TextUtils.isEmpty(uavatar)) {
					Toast toast = Toast.makeText(UploadAvatarActivity.this,
							R.string.alert_avatar_empty, Toast.LENGTH_SHORT);
					toast.show();
				} else {
					try {
						wLog = new WaitingDialog();
						wLog.show(UploadAvatarActivity.this, getResources()
								.getString(R.string.waitamoent));
						// The crop reads and writes files, so it runs off the UI thread; h was
						// created on the main thread, so the upload it starts runs there.
						new Thread() {
							public void run() {
								uavatar = cacheToFile();
								wLog.dismiss();
								Message msg = new Message();// 加个Message
								// what 3 selects the picture upload and what 2 the avatar upload
								// in h.handleMessage.
								if(isTheTuPianJiHe){
									msg.what = 3;
								}else{
									msg.what = 2;
								}
								h.sendMessage(msg);
							}
						}.start();
					} catch (Exception e) {
						// ignored
					}
				}

			}
		});
		imageviewicon = (ImageView) findViewById(R.id.imageviewicon);
		vbr = findViewById(R.id.avatar_br_yellow_panel);

		btn_panel = findViewById(R.id.btn_panel);

		Button choose = (Button) findViewById(R.id.chooseBtn);
		choose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				UploadAvatarActivity.this.onBackPressed();
			}
		});

		initView();
		
		// Read before initLoadPic, which depends on it; refreshImageview also checks it later to
		// decide whether to attach the touch listener.
		isTheTuPianJiHe = getIntent().getBooleanExtra("isTheTuPianJiHe", false);

	  shadow1 = (LinearLayout) findViewById(R.id.shadow1);
	  shadow2 = (LinearLayout) findViewById(R.id.shadow2);
	  shadow3 = (LinearLayout) findViewById(R.id.shadow3);
	  shadow4 = (LinearLayout) findViewById(R.id.shadow4);
	  initLoadPic();
	}

	/**
	 * Alpha 0 makes the four shadow panels fully transparent in picture mode; otherwise alpha 200
	 * out of 255 leaves them mostly opaque around the frame.
	 */
	private void initLoadPic() {
		if(isTheTuPianJiHe){
			shadow1.getBackground().setAlpha(0);
			shadow2.getBackground().setAlpha(0);
			shadow3.getBackground().setAlpha(0);
			shadow4.getBackground().setAlpha(0);
		}else{
			shadow1.getBackground().setAlpha(200);
			shadow2.getBackground().setAlpha(200);
			shadow3.getBackground().setAlpha(200);
			shadow4.getBackground().setAlpha(200);
		}
	}

	/**
	 * The dialog is built once and reused. The builder captures mDialogListener, so initView must
	 * run first, as onCreate does before onResume.
	 */
	private void showImagePickerDialog() {
		if (mPickImageDialog == null) {
			mPickImageDialog = new AlertDialog.Builder(UploadAvatarActivity.this).setTitle(
					R.string.choose_img).setItems(mDialogMenu, mDialogListener).create();
		}
		mPickImageDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Reacts only to the first ACTION_DOWN of the back key. Returning false still lets
				// the dialog handle the key itself.
				if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)
						&& (event.getRepeatCount() == 0)) {
					backPress();
				}
				return false;
			}
		});

		mPickImageDialog.show();
	}

	private void initView() {
		mDialogListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which is the menu index: 0 is the camera entry and 1 the gallery entry, matching
				// the order of mDialogMenu.
				switch (which) {
					case 0: // 拍照
						// For the camera, the output path is known before the photo exists, so
						// mOriginalPath is set here and onActivityResult reuses it.
						mOriginalPath = CameraAndGalleryHelper.toCamera(UploadAvatarActivity.this);
						uavatar = mOriginalPath;
						break;
					case 1: // 从相册选择
						CameraAndGalleryHelper.toGallery(UploadAvatarActivity.this);
						break;
				}
			}
		};
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// Any non-OK result, from the camera or the gallery, cancels the whole activity instead of
		// showing the picker again.
		if (resultCode != RESULT_OK) {
			uavatar = null;
			setResult(RESULT_CANCELED);
			backPress();
		} else {
			// 从相册选择的结果
			if (requestCode == Constants.ACTION.GALLERY) {
				if (intent == null || intent.getData() == null) {
					backPress();
					return;
				}
				Uri uri = intent.getData();
				mOriginalPath = BitmapHelper.getAbsoluteImagePath(UploadAvatarActivity.this,
						uri);
			}
			// For a camera result, mOriginalPath still holds the path set when the camera was
			// launched.
			uavatar = mOriginalPath;

			refreshImageview();
			// 操作小条出来
			btn_panel.setVisibility(View.VISIBLE);
		}
	}

	private Bitmap loadImageFromFile(String fromPath) {
		Bitmap previewBitmap = null;
		if (TextUtils.isEmpty(fromPath)) {
			Toast toast = Toast.makeText(UploadAvatarActivity.this,
					R.string.alert_loading_img_err, Toast.LENGTH_SHORT);
			toast.show();
		} else {
			Display display = getWindowManager().getDefaultDisplay();
			// The decode bound is the decor view height minus the top and bottom bar dimensions,
			// paired with the display width.
			int h = (int) (getWindow().getDecorView().getHeight()
					- getResources().getDimension(R.dimen.image_filters_icon_bar_top_height) - getResources()
					.getDimension(R.dimen.image_filters_icon_bar_bottom_height));

			Bitmap sourceBitmap = BitmapHelper.loadFromFile(fromPath, display.getWidth(), h);
			previewBitmap = initRotate(sourceBitmap, fromPath);
			if (previewBitmap == null) {
				Toast toast = Toast.makeText(UploadAvatarActivity.this,
						R.string.alert_loading_img_err, Toast.LENGTH_SHORT);
				toast.show();
			}
		}
		return previewBitmap;
	}

	/**
	 * Applies the rotation reported for the file. The source is recycled only when rotate returned
	 * a new bitmap, so the returned bitmap is never a recycled one; a null input passes through as
	 * null.
	 */
	private Bitmap initRotate(Bitmap bitmap, String fromPath) {
		if (bitmap != null) {
			int degree = BitmapHelper.getImgDefaultRotato(fromPath);
			if (degree > 0) {
				Bitmap retVal = BitmapHelper.rotate(bitmap, degree);
				if (retVal != bitmap) {
					bitmap.recycle();
				}
				bitmap = retVal;
			}
		}
		return bitmap;
	}

	/**
	 * Holds DRAG, NONE or ZOOM; it is reset to NONE on every finger lift.
	 */
	private int mode;// 0:Nothing 1:Drag 2:Zoom

	PointF start = new PointF(); // 每次滑动时的前坐标
	PointF mid = new PointF(); // 双点中点
	float oldDist = 1;// 初始两点距离

	/**
	 * Window position of the frame's top-left corner, recomputed in each onResume and used as the
	 * clamp bounds while dragging and zooming.
	 */
	private int vbrX;
	private int vbrY;	

	private void refreshImageview() {
		// The view is detached from the old bitmap before recycling it, so it never draws a
		// recycled bitmap.
		imageviewicon.setImageDrawable(null);

		if ((mPreviewBitmap != null) && !mPreviewBitmap.isRecycled()) {
			mPreviewBitmap.recycle();
		}

		mPreviewBitmap = loadImageFromFile(uavatar);
		imageviewicon.setImageBitmap(mPreviewBitmap);
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		int width = display.getWidth();

		// 初始缩放
		if (mPreviewBitmap != null) {
			// Fits the image to the screen width. Example: display width 1080 and bitmap 720x960
			// give scale 1.5, so the scaled height is 1440.
			float scale = width / (mPreviewBitmap.getWidth() * 1.0f);
			mMatrix = new Matrix();
			mMatrix.postScale(scale, scale);

			float scaledH;
			int CenterVbrh;
			int CenterTh;
			int h = mPreviewBitmap.getHeight();
			mBitmapWidth = mPreviewBitmap.getWidth();
			mBitmapHeight = h;

			// 获取Matrix内的值
			final float f[] = new float[9];
			mMatrix.getValues(f);

			scaledH = f[android.graphics.Matrix.MSCALE_X] * mBitmapHeight; // 缩放后的图像高度
			// 图片中心
			CenterVbrh = vbr.getTop() + vbr.getHeight() / 2; //边框中心线
			CenterTh = (int) (f[android.graphics.Matrix.MTRANS_Y] + scaledH / 2);
			// After a pure scale MTRANS_Y is 0. With vbr top 300 and height 480, the frame centre
			// is 540, the image centre is 720, and the image moves up 180.
			mMatrix.postTranslate(0, CenterVbrh - CenterTh);

			if (!isTheTuPianJiHe) { //头像
				// The listener is set again on each refresh and replaces the earlier one. In
				// picture mode none is attached, so the image stays where it was centred.
				imageviewicon.setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						ImageView view = (ImageView) v;
						int overshoot;
						switch (event.getAction() & MotionEvent.ACTION_MASK) {
							// 主点按下
							case MotionEvent.ACTION_DOWN:
								mSavedMatrix.set(mMatrix);
								start.set(event.getX(), event.getY());
								mode = DRAG;

								break;
							// 副点按下
							case MotionEvent.ACTION_POINTER_DOWN:
								// spacing needs two pointers, which ACTION_POINTER_DOWN
								// guarantees; if the fingers are 10px or closer, mode stays DRAG.
								oldDist = spacing(event);
								// 如果连续两点距离大于10，则判定为多点模式
								if (oldDist > 10f) {
									mode = ZOOM;
									mSavedMatrix.set(mMatrix);
									midPoint(mid, event);
								}
								break;
							case MotionEvent.ACTION_UP:
							case MotionEvent.ACTION_POINTER_UP:
								// Lifting either finger ends the gesture, so the finger left down
								// does not drag until the next ACTION_DOWN.
								mode = NONE;

								break;
							case MotionEvent.ACTION_MOVE:
								if (mode == DRAG) {
									mMatrix.set(mSavedMatrix);
									mMatrix.postTranslate(event.getX() - start.x, event.getY()
											- start.y);

									float dx = 0.0f;
									float dy = 0.0f;
									// Matrix内部值会在获得Matrix后重新计算赋值
									final float f[] = new float[9];
									mMatrix.getValues(f);

									// 图像的宽高
									float nowW = f[android.graphics.Matrix.MSCALE_X]
											* mBitmapWidth;
									// Scaling here is always uniform, so MSCALE_X also gives the
									// height factor.
									float nowH = f[android.graphics.Matrix.MSCALE_X]
											* mBitmapHeight;

									// The frame side is 160dp. When the image's left edge is left
									// of the frame and its right edge falls short of the frame's
									// right edge, it shifts right by the gap. Example: vbrX 100,
									// 160dp = 480px, MTRANS_X -300, nowW 800 gives right edge 500,
									// overshoot 80, and the right edge moves to 580.
									if (f[android.graphics.Matrix.MTRANS_X] < vbrX) { // 图带着正方形飞到左侧出界
										overshoot = (int) (vbrX + DisplayUnit.dip2px(
												UploadAvatarActivity.this, 160) - (f[android.graphics.Matrix.MTRANS_X] + nowW));
										if (overshoot > 0) {
											// 移动至最左
											dx = overshoot;
										}
									} else if (f[android.graphics.Matrix.MTRANS_X] + nowW > vbrX
											+ DisplayUnit.dip2px(UploadAvatarActivity.this, 160)) { // 图带着正方形飞到右侧出界
										// Here the left edge is at or right of vbrX, so overshoot
										// is never negative and shifting by -overshoot puts the
										// left edge on the frame's left edge.
										overshoot = (int) (f[android.graphics.Matrix.MTRANS_X] - vbrX);
										if (overshoot > 0) {
											//移动至最右
											dx = -overshoot;
										}
									}

									// The same rule on the vertical axis, using vbrY and the
									// scaled height.
									if (f[android.graphics.Matrix.MTRANS_Y] < vbrY) { // 图带着正方形飞到顶部出界
										overshoot = (int) (vbrY + DisplayUnit.dip2px(
												UploadAvatarActivity.this, 160) - (f[android.graphics.Matrix.MTRANS_Y] + nowH));
										if (overshoot > 0) {
											//移动至底部
											dy = overshoot;
										}
									} else if (f[android.graphics.Matrix.MTRANS_Y] + nowH > vbrY
											+ DisplayUnit.dip2px(UploadAvatarActivity.this, 160)) { // 图带着正方形飞到底部出界
										overshoot = (int) (f[android.graphics.Matrix.MTRANS_Y] - vbrY);
										if (overshoot > 0) {
											//移动至顶部
											dy = -overshoot;
										}
									}
									if (dx != 0.0f || dy != 0.0f) {
										mMatrix.postTranslate(dx, dy);
									}

								} else if (mode == ZOOM) {
									float newDist = spacing(event);
									if (newDist > 10f) {
										// The ratio is taken against the distance at
										// ACTION_POINTER_DOWN and applied to mSavedMatrix, so it
										// is the total zoom since the second finger went down.
										float scale = newDist / oldDist;

										// Matrix内部值会在获得Matrix后重新计算赋值
										final float f[] = new float[9];
										mSavedMatrix.getValues(f);

										float nowW = f[android.graphics.Matrix.MSCALE_X]
												* mBitmapWidth;
										float nowH = f[android.graphics.Matrix.MSCALE_X]
												* mBitmapHeight;
										float scaledW = (nowW * scale);
										float scaledH = (nowH * scale);
										// A scale that would make either side smaller than the
										// frame is ignored, and the last shown matrix stays in
										// place. Example: nowW 600, scale 0.7 gives 420, below
										// 480px, so the event is dropped.
										if (scaledW < DisplayUnit.dip2px(UploadAvatarActivity.this,
												160)
												|| scaledH < DisplayUnit.dip2px(
														UploadAvatarActivity.this, 160)) { // 达到最小...
											return true;
										}

										mMatrix.set(mSavedMatrix);
										// Zooms about the finger midpoint saved at
										// ACTION_POINTER_DOWN; the edge clamps below then pull the
										// image back over the frame.
										mMatrix.postScale(scale, scale, mid.x, mid.y);

										float dx = 0.0f;
										float dy = 0.0f;

										// Matrix内部值会在获得Matrix后重新计算赋值
										mMatrix.getValues(f);

										// 图像的宽高
										nowW = f[android.graphics.Matrix.MSCALE_X] * mBitmapWidth;
										nowH = f[android.graphics.Matrix.MSCALE_X] * mBitmapHeight;

										if (f[android.graphics.Matrix.MTRANS_X] < vbrX) { // 图带着正方形飞到左侧出界
											overshoot = (int) (vbrX
													+ DisplayUnit.dip2px(
															UploadAvatarActivity.this, 160) - (f[android.graphics.Matrix.MTRANS_X] + nowW));
											if (overshoot > 0) {
												// 移动至最左
												dx = overshoot;
											}
										} else if (f[android.graphics.Matrix.MTRANS_X] + nowW > vbrX
												+ DisplayUnit.dip2px(UploadAvatarActivity.this,
														160)) { // 图带着正方形飞到右侧出界
											overshoot = (int) (f[android.graphics.Matrix.MTRANS_X] - vbrX);
											if (overshoot > 0) {
												//移动至最右
												dx = -overshoot;
											}
										}

										if (f[android.graphics.Matrix.MTRANS_Y] < vbrY) { // 图带着正方形飞到顶部出界
											overshoot = (int) (vbrY
													+ DisplayUnit.dip2px(
															UploadAvatarActivity.this, 160) - (f[android.graphics.Matrix.MTRANS_Y] + nowH));
											if (overshoot > 0) {
												//移动至底部
												dy = overshoot;
											}
										} else if (f[android.graphics.Matrix.MTRANS_Y] + nowH > vbrY
												+ DisplayUnit.dip2px(UploadAvatarActivity.this,
														160)) { // 图带着正方形飞到底部出界
											overshoot = (int) (f[android.graphics.Matrix.MTRANS_Y] - vbrY);
											if (overshoot > 0) {
												//移动至顶部
												dy = -overshoot;
											}
										}
										if (dx != 0.0f || dy != 0.0f) {
											mMatrix.postTranslate(dx, dy);
										}
									}
								}
								break;
						}
						// The matrix is applied after every event, including ACTION_DOWN and
						// ACTION_UP, where it is unchanged.
						view.setImageMatrix(mMatrix);
						return true;
					}
				});
			}

			imageviewicon.setImageMatrix(mMatrix);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		int sbar = 0;
		try {
			// Reads the status bar height through the platform's internal dimen resource; if any
			// step throws, sbar stays 0 and vbrY is not reduced by it.
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object obj = c.newInstance();
			Field field = c.getField("status_bar_height");
			int x = Integer.parseInt(field.get(obj).toString());
			sbar = getResources().getDimensionPixelSize(x);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		// 正方形区域
		int[] loc = new int[2];
		vbr.getLocationInWindow(loc); // 获取在当前窗口内的绝对坐标
		vbrX = loc[0];
		// Moves the frame's window y into the image matrix's coordinates by subtracting the status
		// bar and button panel heights.
		vbrY = loc[1] - sbar - btn_panel.getHeight();

		// onResume also runs after returning from the camera or gallery; isShow lets the picker
		// open only on the first resume, while the bounds above are refreshed every time.
		if (!isShow) {
			isShow = true;
			showImagePickerDialog();
		}

	}

	private boolean isShow = false;

	private Handler hd = new Handler();
	/**
	 * Created on the main thread, so handleMessage runs there even when the crop thread sends the
	 * message.
	 */
	private Handler h = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 2:
					// The avatar upload sends the cropped path under "uavatar"; case 3 sends the
					// same path under "photo".
					Map<String, String> param = new HashMap<String, String>();
					param.put("token", lp.getToken());
					param.put("uavatar", uavatar);
					param.put("type", lp.getMediaType());

					task = new UploadAvatarTask(UploadAvatarActivity.this, true,
							param);
					task.setCallBack(UploadAvatarActivity.this);
					task.exe();


					break;
				case 3:
					Map<String, String> paramPic = new HashMap<String, String>();
					paramPic.put("token", lp.getToken());
					paramPic.put("photo", uavatar);
					paramPic.put("type", lp.getMediaType());

					requ = new UpLoadPicGBRequest(UploadAvatarActivity.this,true,paramPic);
					requ.setCallBack(UploadAvatarActivity.this);
					requ.exe();

					break;

			}
		}
	};

	// 触碰2点距离
	private float spacing(MotionEvent event) {
		// Distance between the first two pointers, used both to enter ZOOM and to compute the zoom
		// ratio.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	// 取手势中心点
	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		// Average of the first two pointers, used as the pivot for postScale.
		point.set(x / 2, y / 2);
	}

	@Override
	public void onTaskAbort(int taskCode, int errCode, Object data) {
		if (!isFinishing()) {
			// Without data, a generic request-error toast is shown. With data, the server message
			// is read from the task that matches taskCode: 18 reads task and 1794 reads requ. Any
			// other code, or a null result, shows nothing.
			if (data == null) {
				CustomToastUtils.makeText(this, R.drawable.failtoast, R.string.requesterr, 200).show();
			} else {
				CommonResult result = null;
				if (taskCode == 18) {
					if (task == null) {
						return;
					}
					result = (CommonResult) task.getResult();
				}else if(taskCode == 1794){
					if (requ == null) {
						return;
					}
					result = (CommonResult) requ.getResult();
				}
				if (result != null) {
					Toast tt = CustomToastUtils.makeText(this, R.drawable.failtoast, result.msg, 200);
					if (tt != null) {
						tt.show();
					}
				}
			}
		}
	}

	@Override
	public void onTaskDone(int taskCode, Object result) {
		// Both modes end the same way: a success toast, RESULT_OK, then backPress.
		if (isTheTuPianJiHe) {
			CustomToastUtils.makeText(this, R.drawable.successtoast,
					R.string.alert_change_pic_ok, 200).show();
		} else {
			CustomToastUtils.makeText(this, R.drawable.successtoast,
					R.string.alert_change_avatar_ok, 200).show();
		}
		
		setResult(RESULT_OK);
		backPress();
	}

	@Override
	public void onBackPressed() {
		// RESULT_CANCELED is set before finishing, so the caller sees a cancel unless onTaskDone
		// already left through backPress with RESULT_OK.
		setResult(RESULT_CANCELED);
		backPress();
		super.onBackPressed();

	}
}
