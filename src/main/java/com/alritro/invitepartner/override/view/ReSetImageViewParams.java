/*
 * An ImageView that, before showing a bitmap, resizes itself to a square whose side is the value
 * given to setImageViewWidthOrHeight. Call that setter first, since size starts at 0. The parent
 * must supply RelativeLayout.LayoutParams, or the cast throws. Drawables are passed through
 * without resizing.
 */
package com.alritro.invitepartner.override.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * 重新设置ImageView的参数
 */
public class ReSetImageViewParams extends ImageView {
	private int size;

	public ReSetImageViewParams(Context context) {
		this(context, null);
	}

	public ReSetImageViewParams(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ReSetImageViewParams(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void setImageViewWidthOrHeight(int size){
		this.size=size;
	}
	
	@Override
	public void setImageBitmap(Bitmap bm) {
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
		// The resize is skipped when the view has no layout params yet.
		if (layoutParams != null) {
			layoutParams.height = size;
			layoutParams.width = size;
			setLayoutParams(layoutParams);
		}
		super.setImageBitmap(bm);
	}
	
	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
	}

}
