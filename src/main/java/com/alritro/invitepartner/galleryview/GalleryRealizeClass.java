package com.alritro.invitepartner.galleryview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * 画廊基类: a Gallery that also passes its touch events to the gesture detector a subclass sets.
 */
public class GalleryRealizeClass extends Gallery {

	/** 屏幕尺寸, set by the screen before the gallery is used. */
	public static int screenW;
	public static int screenH;

	protected GestureDetector gestureScanner;

	public GalleryRealizeClass(Context context) {
		super(context);
	}

	public GalleryRealizeClass(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GalleryRealizeClass(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (gestureScanner != null) {
			gestureScanner.onTouchEvent(event);
		}
		return super.onTouchEvent(event);
	}
}
