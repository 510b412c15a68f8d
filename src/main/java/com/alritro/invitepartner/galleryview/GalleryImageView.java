package com.alritro.invitepartner.galleryview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 可缩放的画廊图片: the picture fits the view, and zoomTo scales it about the view's centre.
 */
public class GalleryImageView extends ImageView {

	public GalleryImageView(Context context) {
		this(context, null);
	}

	public GalleryImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.FIT_CENTER);
	}

	public float getScale() {
		return getScaleX();
	}

	public float getMiniZoom() {
		return 1f;
	}

	public float getMaxZoom() {
		return 3f;
	}

	public void zoomTo(float scale) {
		setScaleX(scale);
		setScaleY(scale);
	}
}
