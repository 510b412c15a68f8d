package com.alritro.invitepartner.img;

/**
 * 缓存文件名：URL 的 MD5，与 AsyncImageView/ImageLoader 用的名字相同
 */
public class MD5 {

	public static String encode(String text) {
		return StringUtils.encodeMD5(text);
	}
}
