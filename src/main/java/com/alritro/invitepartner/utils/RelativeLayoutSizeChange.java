/*
 * A RelativeLayout that ignores its layout rules and places its first four children at fixed
 * positions. The positions come from dimension resources, values returned by OtherBoot.dip2px and
 * literal pixel sizes. onSizeChanged derives two heights from the new height, and onLayout then
 * uses them, so each size change must come before the layout that depends on it. The layout needs
 * at least four children, since getChildAt returns null for missing indexes.
 */
package com.alritro.invitepartner.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.alritro.invitepartner.R;

public class RelativeLayoutSizeChange extends RelativeLayout{

	//控件布局高度差
	private int h_, h_R;
	/**
	 * Side length in raw pixels of the first child's square; it is not passed through dip2px.
	 */
	private int img_1_width;
	private int img_1_mar_top, v4_r_mar, v5_h, v4_t, img_1mar_left, v3_mTop, v2_sLeft, v2_sRight;
	
	public RelativeLayoutSizeChange(Context context) {
		this(context, null);
	}

	public RelativeLayoutSizeChange(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RelativeLayoutSizeChange(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs, defStyle);
		initSize(context);
	}
	private void initSize(Context context){
		img_1_width = 24;
		img_1_mar_top = this.getResources().getDimensionPixelSize(R.dimen.personal_item_yq_margintop);
		img_1mar_left = OtherBoot.dip2px(context, 44);
		v2_sLeft = OtherBoot.dip2px(context, 51);
		v2_sRight = OtherBoot.dip2px(context, 2);
		v3_mTop = this.getResources().getDimensionPixelSize(R.dimen.personal_item_time_margintop);
		v4_t = this.getResources().getDimensionPixelSize(R.dimen.personal_item_layout_margintop);
		v4_r_mar = this.getResources().getDimensionPixelSize(R.dimen.personal_item_time_marginleft);
		v5_h = this.getResources().getDimensionPixelSize(R.dimen.personal_header_rightimage_marginright);
	}
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// h_ is the height left below the first child's square and its top margin. For example,
		// with h = 200 and a 16-pixel margin, h_ = 200 - 24 - 16 = 160. h_R is the height for the
		// fourth child.
		h_ = h - img_1_width - img_1_mar_top;
		h_R = h - v4_t - v5_h;
		super.onSizeChanged(w, h, oldw, oldh);
	}
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		View v1 = getChildAt(0);
		// First child: a 24 x 24 square one pixel from the top.
		v1.layout(img_1mar_left, 1, img_1mar_left + img_1_width, 1 + img_1_width);
		View v2 = getChildAt(1);
		// Second child: a column v2_sRight pixels wide that starts below the square and extends h_
		// pixels down.
		v2.layout(v2_sLeft, img_1_width + v3_mTop, v2_sLeft + v2_sRight, img_1_width + v3_mTop + h_);
		View v3 = getChildAt(2);
		// Third child: a fixed 65 x 22 box at the time margins.
		v3.layout(v4_r_mar, img_1_mar_top, v4_r_mar + 65, img_1_mar_top + 22);//后面的65是固定值
		View v4 = getChildAt(3);
		// Fourth child: spans from the square's right edge to the layout width minus v4_r_mar, and
		// is h_R tall.
		v4.layout(img_1mar_left + img_1_width, v4_t, (r - l) - v4_r_mar, v4_t + h_R);
		getChildAt(4);

	}

}
