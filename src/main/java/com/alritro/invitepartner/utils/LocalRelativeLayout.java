/*
 * A frame layout that never keeps a drawing cache: requests to enable it are forced to false, and
 * getDrawingCache always returns null.
 */
package com.alritro.invitepartner.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 去除默认生成的Bitmap缓存
 */
public class LocalRelativeLayout extends FrameLayout {

	public LocalRelativeLayout(Context context) {
		this(context, null);
	}

	public LocalRelativeLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LocalRelativeLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs);
	}

	@Override
	public void setDrawingCacheEnabled(boolean enabled) {
		// The argument is ignored, so callers cannot turn the cache on.
		super.setDrawingCacheEnabled(false);
	}
	
	@Override
    public Bitmap getDrawingCache() {
        return null;
    }
}
