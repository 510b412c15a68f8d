package com.alritro.invitepartner.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Root layout that reports each change of its size to the screen, which reads a drop or rise in
 * height as the soft keyboard opening or closing.
 */
public class ResizeOnline extends RelativeLayout {

	public interface OnResizeListenOnline {
		void onResize(int w, int h, int oldw, int oldh);
	}

	private OnResizeListenOnline listen;

	public ResizeOnline(Context context) {
		super(context);
	}

	public ResizeOnline(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setActivityListen(OnResizeListenOnline listen) {
		this.listen = listen;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (listen != null) {
			listen.onResize(w, h, oldw, oldh);
		}
	}
}
