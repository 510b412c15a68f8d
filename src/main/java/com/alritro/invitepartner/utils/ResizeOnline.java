package com.alritro.invitepartner.utils;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The same size-reporting root layout as ResizeViewPager, under the name the chat and plan screens
 * use.
 */
public class ResizeOnline extends ResizeViewPager {

	public interface OnResizeListenOnline extends ResizeViewPager.OnResizeListen {
	}

	public ResizeOnline(Context context) {
		super(context);
	}

	public ResizeOnline(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
