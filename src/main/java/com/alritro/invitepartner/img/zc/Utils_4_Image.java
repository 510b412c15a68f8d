/*
 * Wraps a platform version check so callers can guard calls to newer APIs.
 */
package com.alritro.invitepartner.img.zc;

import android.os.Build;

/**
 * 图片层和页面用的系统版本判断
 */
public class Utils_4_Image {

	/** Android 2.3 (API 9) 或更高：有 setOverScrollMode */
	public static boolean hasGingerbread() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
	}
}
