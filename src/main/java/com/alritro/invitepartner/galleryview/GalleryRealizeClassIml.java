/*
 * Adds tap handling to a gallery view. initMyGesture stores a GestureDetector in the inherited
 * gestureScanner field; its listener toggles zoom on double tap and forwards taps and long presses
 * to a GalleryCallBackInterface. These callbacks run only when isCallBack is true and a callback
 * object was given.
 */
package com.alritro.invitepartner.galleryview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class GalleryRealizeClassIml extends GalleryRealizeClass {
	

	private boolean isCallBack;
	private GalleryCallBackInterface  galleryInc;
	private boolean isHasGesture;//是否支持手势缩放
	
	public GalleryRealizeClassIml(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);

	}

	public GalleryRealizeClassIml(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GalleryRealizeClassIml(Context context) {
		super(context);
	}
	
	public void initMyGesture(Context context, boolean hasGesture ,GalleryCallBackInterface galleryInc,boolean isCallBack){
		this.isHasGesture = hasGesture;
		
		// The detector is created only once, and only when gestures are enabled; later calls keep
		// the existing detector but still replace the callback settings.
		if(isHasGesture  && gestureScanner ==null){
			gestureScanner = new GestureDetector(context, new MySimpleGesture());
		}
		
		this.isCallBack = isCallBack;
		this.galleryInc  = galleryInc;
	}
	
	
	private class MySimpleGesture extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			View view = getSelectedView();
			if(view!=null&& view instanceof  GalleryImageView){
				GalleryImageView  imageVide  = (GalleryImageView) view;
				// An enlarged image is zoomed back to its minimum and any other image to its
				// maximum, so repeated double taps switch between the two.
				if (imageVide.getScale() > imageVide.getMiniZoom()) {
					imageVide.zoomTo(imageVide.getMiniZoom());
				} else {
					imageVide.zoomTo(imageVide.getMaxZoom());
				}
			}
				
			if(isCallBack){
				if(galleryInc!=null){
					galleryInc.onDoubleClickListen();
				}
			}
	
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			if (isCallBack) {
				if (galleryInc != null) {
					galleryInc.onClcikListen();
				}
			}
			return true;
		}
	
		@Override
		public boolean onSingleTapUp(MotionEvent e) { 
			return false;
		} 
		
		@Override
		public void onLongPress(MotionEvent e) {
			if(isCallBack){
				if(galleryInc!=null){
					galleryInc.onLongClickListen();
				}
			}
		}
		
	}

}
