package com.alritro.invitepartner.img.zc;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 按需要的尺寸解码图片文件，省内存。
 */
public class ImageResizer_ZC {

	/** Null when the file is missing or is no image. */
	public static Bitmap decodeSampledBitmapFromFile(String filename, int reqWidth, int reqHeight) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filename, options);
		options.inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filename, options);
	}

	/**
	 * The largest power of two that still leaves both sides at least the requested size, e.g.
	 * 400x200 for 100x100 gives 2 (200x100). A size of 0 asks for the whole image.
	 */
	public static int calculateInSampleSize(int width, int height, int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		while (reqWidth > 0 && reqHeight > 0 && width / (inSampleSize * 2) >= reqWidth
				&& height / (inSampleSize * 2) >= reqHeight) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}
}
