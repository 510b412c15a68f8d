package com.alritro.invitepartner.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * 加载染色层: a translucent layer over the avatar that rises from the bottom with the percent
 * loaded.
 */
public class SimpleView extends View {

	private float much;
	private Paint paint = new Paint();

	public SimpleView(Context context) {
		super(context);
		paint.setColor(0x8833B5E5);
	}

	/** 0 to 100; 0 clears the layer. */
	public void setDrawMuch(float much) {
		this.much = much;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawRect(0, getHeight() * (100 - much) / 100, getWidth(),
				getHeight(), paint);
	}
}
