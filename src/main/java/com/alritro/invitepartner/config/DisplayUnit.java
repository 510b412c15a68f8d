package com.alritro.invitepartner.config;

import android.content.Context;
import android.widget.TextView;

/**
 * 尺寸换算与文字宽度
 */
public class DisplayUnit {

	/** dp 转 px，四舍五入：3 dp 在 1.5 倍密度下为 5 px */
	public static int dip2px(Context context, float dpValue) {
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** 文字按这个 TextView 的字体和字号画出来的宽度（px） */
	public static float getTextViewLength(TextView textView, String text) {
		return textView.getPaint().measureText(text);
	}
}
