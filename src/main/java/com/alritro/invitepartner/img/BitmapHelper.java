package com.alritro.invitepartner.img;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * 上传与磁盘缓存用的位图操作，实际工作交给 BitmapUtils。
 */
public class BitmapHelper {

	/**
	 * Decodes the file to fit inside refWidth x refHeight, keeping its aspect ratio and never
	 * enlarging it; 0 x 0 decodes it whole. Null when the file is missing or undecodable.
	 */
	public static Bitmap loadFromFile(String path, int refWidth, int refHeight) {
		return BitmapUtils.loadImageFromFile(path, refWidth, refHeight);
	}

	/** 相册返回的 uri：媒体库的 DATA 列，没有媒体库记录时就是 uri 的路径 */
	public static String getAbsoluteImagePath(Context context, Uri uri) {
		return BitmapUtils.getAbsoluteImagePath(context, uri);
	}

	/** 相机返回：相机写进了 toCameraFile 插入的媒体库记录，它的 DATA 列就是照片文件 */
	public static String getFromPhotoImagePath(Context context, Uri photoUri) {
		return BitmapUtils.getAbsoluteImagePath(context, photoUri);
	}

	/** EXIF 方向：0、90、180 或 270 度，读不到时为 0 */
	public static int getImgDefaultRotato(String path) {
		return BitmapUtils.getImgDefaultRotato(path);
	}

	/** Rotated copy; the source is left for the caller to recycle. */
	public static Bitmap rotate(Bitmap bitmap, int degree) {
		return BitmapUtils.createRotatedNewImg(bitmap, degree, false);
	}

	/** JPEG, quality 100, replacing an existing file. */
	public static boolean saveImage(String path, Bitmap bitmap) {
		return BitmapUtils.saveImage(path, bitmap);
	}

	public static InputStream getPutStream(String path) throws FileNotFoundException {
		return new FileInputStream(path);
	}
}
