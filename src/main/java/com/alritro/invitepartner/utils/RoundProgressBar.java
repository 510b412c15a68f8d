/*
 * Draws a circular progress indicator whose look comes from styled attributes read once in the
 * constructor. onDraw may first draw an outer circle, then shrinks the radius and draws an arc
 * from the top whose sweep is progress / max of a full turn. When progress is 0 and the cartoon
 * flag is set, it instead draws a short arc and schedules its own redraw, so the spin runs until
 * progress arrives or stopCartoom clears the flag. Callers set progress through onChangeSize.
 */
package com.alritro.invitepartner.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.alritro.invitepartner.R;

/**
 * 圆环进度条: an arc (or a filled sector) grows with the progress, inside an optional outer ring.
 * While the cartoon runs and no progress has come, a short arc turns round.
 */
public class RoundProgressBar extends View {

	private int max;
	private boolean fill;
	private boolean fillOutSide;
	private int paintWidth;
	private int paintWidthOutSide;
	private int paintColor;
	private int paintColorOutSide;
	private boolean showOutSide;
	private int insideInterval;

	private int progress;
	private boolean isCartoom;
	/**
	 * Canvas angles run clockwise from three o'clock, so -90 is twelve o'clock, where the spinner
	 * starts.
	 */
	private int startAngle = -90;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF oval = new RectF();

	public RoundProgressBar(Context context) {
		this(context, null);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.RoundProgressBar);
		max = a.getInteger(R.styleable.RoundProgressBar_max, 100);
		fill = a.getBoolean(R.styleable.RoundProgressBar_fill, false);
		fillOutSide = a.getBoolean(R.styleable.RoundProgressBar_fill_OutSide, false);
		paintWidth = a.getDimensionPixelSize(R.styleable.RoundProgressBar_Paint_Width, 4);
		paintWidthOutSide = a.getDimensionPixelSize(
				R.styleable.RoundProgressBar_Paint_Width_OutSide, 2);
		paintColor = a.getColor(R.styleable.RoundProgressBar_Paint_Color, 0xFF33B5E5);
		paintColorOutSide = a.getColor(
				R.styleable.RoundProgressBar_Paint_Color_OutSide, 0xFFCCCCCC);
		showOutSide = a.getBoolean(R.styleable.RoundProgressBar_Show_OutSide, false);
		insideInterval = a.getDimensionPixelSize(
				R.styleable.RoundProgressBar_Inside_Interval, 0);
		a.recycle();
	}

	/** 开始动画: the progress starts again from 0. */
	public void startCartoom() {
		// The spinner draws only while progress is 0, so clearing it here lets the spin show
		// again.
		progress = 0;
		isCartoom = true;
		invalidate();
	}

	public void stopCartoom() {
		isCartoom = false;
		invalidate();
	}

	/** Sets the progress, in the same unit as max (percent by default). */
	public void onChangeSize(int progress) {
		this.progress = progress;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float half = Math.min(getWidth(), getHeight()) / 2f;
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// Half the outer stroke is taken off so that the ring's stroke stays inside the view.
		float r = half - paintWidthOutSide / 2f;
		if (showOutSide) {
			paint.setColor(paintColorOutSide);
			paint.setStrokeWidth(paintWidthOutSide);
			paint.setStyle(fillOutSide ? Paint.Style.FILL : Paint.Style.STROKE);
			canvas.drawCircle(cx, cy, r, paint);
			// Steps in past the outer ring, the gap and half the inner stroke: a 100 px view with
			// outer width 2, gap 0 and width 4 gives r = 49 - (1 + 0 + 2) = 46.
			r -= paintWidthOutSide / 2f + insideInterval + paintWidth / 2f;
		}
		oval.set(cx - r, cy - r, cx + r, cy + r);
		paint.setColor(paintColor);
		paint.setStrokeWidth(paintWidth);
		paint.setStyle(fill ? Paint.Style.FILL : Paint.Style.STROKE);
		if (progress > 0) {
			// With max 100 and progress 25 the sweep is 90 degrees, top to three o'clock; with
			// fill set, useCenter turns the arc into a sector.
			canvas.drawArc(oval, -90, 360f * progress / max, fill, paint);
		} else if (isCartoom) {
			canvas.drawArc(oval, startAngle, 60, fill, paint);
			// Each frame moves the 60 degree arc on by 10 degrees; the modulo keeps the angle
			// inside one turn.
			startAngle = (startAngle + 10) % 360;
			// The redraw 50 ms later calls onDraw again, which keeps the spin going with no timer.
			postInvalidateDelayed(50);
		}
	}
}
