/*
 * An immutable pair; neither side can change after construction.
 */
package com.alritro.invitepartner.img;

/**
 * 图片尺寸（像素）
 */
public class Size {
	public final int width;
	public final int height;

	public Size(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
