/*
 * Turns a picture file into a saved JPEG, either as a square crop matching what the user framed in
 * an ImageView or as a whole, EXIF-corrected, size-limited copy. squareCrop reads the ImageView's
 * screen position and image matrix to find where the crop square falls on the picture. It then
 * decodes a subsampled bitmap through decodeImage, which asks calculateInSampleSize for a sample
 * factor, and rotates it by the angle from getImgDefaultRotato. Finally it either copies the
 * square out pixel by pixel or saves the whole image. putImageValue reuses the decode-and-rotate
 * steps without cropping, and each path recycles an intermediate bitmap once a distinct
 * replacement exists.
 */
package com.alritro.invitepartner.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.widget.ImageView;

import com.alritro.invitepartner.img.BitmapHelper;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class AvatarCrop {

	/**
	 * 产生头像
	 * 
	 * @param isAvatarBoo
	 *            是否是产生头像
	 */
	public static final boolean squareCrop(String imgPath, String savePath,
			int saveSize, int previewSquareSize, int previewSquareX,
			int previewSquareY, ImageView img, boolean autoScretch,
			boolean isAvatarBoo) {
		// The view's screen position plus the matrix translation gives the picture's top-left
		// corner in the same screen coordinates as previewSquareX and previewSquareY.
		int location[] = new int[2];
		img.getLocationOnScreen(location);

		BitmapDrawable imgDrawable;
		// A drawable that is not a BitmapDrawable throws ClassCastException here, and the method
		// reports failure instead of cropping.
		try {
			imgDrawable = (BitmapDrawable) img.getDrawable();
		} catch (Exception e) {
			return false;
		}

		Matrix imgMatrix = img.getImageMatrix();
		float matrixValues[] = new float[9];
		imgMatrix.getValues(matrixValues);
		int imgStartX = (int) ((location[0] + imgDrawable.getBounds().left + matrixValues[Matrix.MTRANS_X]));
		int imgStartY = (int) ((location[1] + imgDrawable.getBounds().top + matrixValues[Matrix.MTRANS_Y]));
		// Target size is the bitmap's displayed size converted to output pixels; e.g. a 2000 px
		// wide bitmap at scale 0.3 shows 600 px, and with saveSize 400 and previewSquareSize 600
		// that gives dstWidth 400.
		int dstWidth = (int) (imgDrawable.getBitmap().getWidth()
				* matrixValues[Matrix.MSCALE_X] * saveSize / previewSquareSize);
		int dstHeight = (int) (imgDrawable.getBitmap().getHeight()
				* matrixValues[Matrix.MSCALE_Y] * saveSize / previewSquareSize);

		// 尺寸限制在1024
		Bitmap bitmap = null;
		// For avatars over 1024 on either side, the picture is loaded through BitmapHelper with a
		// 1024 x 1024 request instead of at the computed size.
		if (isAvatarBoo && (dstWidth > 1024 || dstHeight > 1024)) {
			bitmap = BitmapHelper.loadFromFile(imgPath, 1024, 1024);
		} else {
			try {
				bitmap = AvatarCrop.decodeImage(imgPath, dstWidth, dstHeight);
			} catch (OutOfMemoryError e) {
				// If decoding runs out of memory, retry at 600 x 600 and keep the target sizes in step with
				// what was loaded.
				bitmap = AvatarCrop.decodeImage(imgPath, 600, 600);
				dstHeight = dstWidth = 600;
			}
		}

		if (bitmap == null) {
			return false;
		}
		int resultWidth = bitmap.getWidth();
		int resultHeight = bitmap.getHeight();

		// If the EXIF data cannot be read, the angle stays 0 and the picture is kept unrotated.
		int rotato = 0;
		try {
			rotato = AvatarCrop.getImgDefaultRotato(imgPath);
		} catch (IOException e) {

		}

		if (rotato > 0) {
			Matrix dm = new Matrix();
			dm.postRotate(rotato);

			// Avatars are also scaled so that their longer side is 1024; e.g. 2048 x 1536 gives a
			// factor of 0.5 and ends at 1024 x 768.
			if ((resultWidth > 1024 || resultHeight > 1024) && isAvatarBoo) {
				float sale = 0;
				if (resultWidth > resultHeight) {
					sale = 1024f / resultWidth;
				} else {
					sale = 1024f / resultHeight;
				}
				dm.postScale(sale, sale);
			}

			Bitmap roBit = Bitmap.createBitmap(bitmap, 0, 0,
					bitmap.getWidth(), bitmap.getHeight(), dm, false);
			// createBitmap can return the source itself when the matrix changes nothing, so the
			// source is recycled only when a distinct copy was made.
			if (roBit != null) {
				if (bitmap != roBit) {
					bitmap.recycle();
				}
				bitmap = roBit;
			}
		} else {
			// Without rotation the same avatar size limit still applies; an empty matrix leaves
			// the bitmap's size unchanged.
			Matrix dm = new Matrix();
			if ((resultWidth > 1024 || resultHeight > 1024) && isAvatarBoo) {
				float sale = 0;
				if (resultWidth > resultHeight) {
					sale = 1024f / resultWidth;
				} else {
					sale = 1024f / resultHeight;
				}

				dm.postScale(sale, sale);
			}
			Bitmap roBit = Bitmap.createBitmap(bitmap, 0, 0,
					bitmap.getWidth(), bitmap.getHeight(), dm, false);
			if (roBit != null) {
				if (bitmap != roBit) {
					bitmap.recycle();
				}
				bitmap = roBit;
			}
		}

		Bitmap dstBitmap = null;
		// Only non-avatar output is cropped; the avatar branch below saves the whole corrected
		// image.
		if (!isAvatarBoo) {
			// The factor fits the longer side to its target. The bitmap is shrunk whenever it
			// exceeds the target, and enlarged only when autoScretch is set.
			float scale;
			if (bitmap.getWidth() > bitmap.getHeight()) {
				scale = ((float) dstWidth / bitmap.getWidth());
			} else {
				scale = ((float) dstHeight / bitmap.getHeight());
			}
			if (bitmap.getWidth() > dstWidth || bitmap.getHeight() > dstHeight) {
				// 缩放
				dstBitmap = Bitmap.createScaledBitmap(bitmap,
						(int) (bitmap.getWidth() * scale),
						(int) (bitmap.getHeight() * scale), true);
			} else {
				if (autoScretch) {
					dstBitmap = Bitmap.createScaledBitmap(bitmap,
							(int) (bitmap.getWidth() * scale),
							(int) (bitmap.getHeight() * scale), true);
				}
			}

			if (dstBitmap != null) {
				if (bitmap != dstBitmap) {
					bitmap.recycle();
				}
				bitmap = dstBitmap;
			}

			dstBitmap = null;
			int offsetX = 0;
			// The offsets convert the crop square's distance from the picture's corner on screen
			// into output pixels; e.g. previewSquareX 150, imgStartX 100, saveSize 400 and
			// previewSquareSize 600 give offsetX 33.
			offsetX = (previewSquareX - imgStartX) * saveSize
					/ previewSquareSize;
			int offsetY = 0;
			offsetY = (previewSquareY - imgStartY) * saveSize
					/ previewSquareSize;

			dstBitmap = Bitmap.createBitmap(saveSize, saveSize,
					Bitmap.Config.RGB_565);

			for (int i = 0; i < dstBitmap.getWidth(); i++) {
				for (int j = 0; j < dstBitmap.getWidth(); j++) {
					// Output pixels that fall outside the picture are painted black, so a square
					// hanging over the edge still yields a full saveSize square.
					int pixel = Color.BLACK;
					if (i + offsetX >= 0 && (i + offsetX) < bitmap.getWidth()
							&& j + offsetY >= 0
							&& (j + offsetY) < bitmap.getHeight()) {
						pixel = bitmap.getPixel(i + offsetX, j + offsetY);
					}
					dstBitmap.setPixel(i, j, pixel);
				}
			}
			bitmap.recycle();
			bitmap = dstBitmap;
			dstBitmap = null;

			FileOutputStream imgOut;
			try {
				imgOut = new FileOutputStream(savePath);
			} catch (FileNotFoundException e) {
				bitmap.recycle();
				return false;
			}

			// Success means the stream opened and compress did not throw; the stream is closed
			// even when compression failed.
			boolean result = true;
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100,
						imgOut);
				bitmap.recycle();
			} catch (Exception e) {
				result = false;
			}

			try {
				imgOut.close();
			} catch (IOException e) {
			}
			return result;
		} else {

			FileOutputStream imgOut;
			try {
				imgOut = new FileOutputStream(savePath);
			} catch (FileNotFoundException e) {
				bitmap.recycle();
				return false;
			}

			boolean result = true;
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100,
						imgOut);
				bitmap.recycle();
			} catch (Exception e) {
				result = false;
			}

			try {
				imgOut.close();
			} catch (IOException e) {
			}
			return result;
		}
	}

	// 把原地址图片按宽高压缩、、不要裁剪部分
	public static boolean putImageValue(String currentStr, String arriveStr,
			int width, int height) {
		// Decodes near width x height, applies the EXIF rotation and writes a quality-100 JPEG
		// with no cropping. Returns false when decoding yields null, the file cannot be opened or
		// compression throws.
		boolean reback = false;
		Bitmap bitmap = AvatarCrop.decodeImage(currentStr, width, height);
		if (bitmap != null) {
			Bitmap dstBitmap = null;
			int rotato = 0;
			try {
				rotato = AvatarCrop.getImgDefaultRotato(currentStr);
			} catch (IOException e1) {
			}
			Matrix dm = new Matrix();
			if (rotato > 0) {
				dm.postRotate(rotato);
				dstBitmap = Bitmap.createBitmap(bitmap, 0, 0,
						bitmap.getWidth(), bitmap.getHeight(), dm, false);
			} else {
				dstBitmap = Bitmap.createBitmap(bitmap, 0, 0,
						bitmap.getWidth(), bitmap.getHeight(), dm, false);
			}

			if (dstBitmap != null && bitmap != dstBitmap) {
				bitmap.recycle();
				bitmap = dstBitmap;
			}

			FileOutputStream out = null;
			try {
				out = new FileOutputStream(arriveStr);
				reback = true;
			} catch (FileNotFoundException e) {
				bitmap.recycle();
				return false;
			}
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
				bitmap.recycle();
			} catch (Exception e) {
				reback = false;
			}
			try {
				out.close();
			} catch (IOException e) {

			}
		}
		return reback;
	}

	// 图片的默认选择角度
	public static int getImgDefaultRotato(String path) throws IOException {
		// Only the three rotation orientations map to an angle; a missing tag, which reads as -1,
		// and every other value give 0.
		ExifInterface exifInterface = new ExifInterface(path);
		int idAttribute = exifInterface.getAttributeInt(
				ExifInterface.TAG_ORIENTATION, -1);
		int rotate = 0;
		if (idAttribute == ExifInterface.ORIENTATION_ROTATE_90) {
			rotate = 90;
		} else if (idAttribute == ExifInterface.ORIENTATION_ROTATE_180) {
			rotate = 180;
		} else if (idAttribute == ExifInterface.ORIENTATION_ROTATE_270) {
			rotate = 270;
		}
		return rotate;// 只有这三种情况需要校正
	}

	/**
	 * Decodes in two passes: the first reads only the bounds to pick a sample factor, and the
	 * second decodes the pixels at that factor. A non-positive width or height decodes at full
	 * size.
	 */
	public static Bitmap decodeImage(String filename, int reqWidth, int reqHeight) {
		Bitmap bMap = null;
		if (reqWidth > 0 && reqHeight > 0) {
			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;// 不去真的解析它，只是获取一些参数
			BitmapFactory.decodeFile(filename, options);
			options.inSampleSize = calculateInSampleSize(options, reqWidth,
					reqHeight);
			options.inJustDecodeBounds = false;
			try {
				bMap = BitmapFactory.decodeFile(filename, options);
			} catch (Exception e) {
			}
		} else {
			bMap = BitmapFactory.decodeFile(filename);
		}
		return bMap;
	}

	/**
	 * Divides the longer side by its requested size and rounds. For example, 4000 x 3000 with a
	 * 1000 x 1000 request gives round(4.0) = 4, while an image already within the request keeps 1.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {
			if (width < height) {// 若是宽小于高
				inSampleSize = Math.round((float) height / (float) reqHeight);
			} else {
				inSampleSize = Math.round((float) width / (float) reqWidth);
			}

		}

		return inSampleSize;
	}

}
