/*
 * A RelativeLayout that passes its new height to an optional TheSizeChange callback on every size
 * change, before the superclass handles it. With no callback set, it behaves like a plain
 * RelativeLayout.
 */
package com.alritro.invitepartner.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class RelativeLayoutSizeChangeFor  extends RelativeLayout{

	private TheSizeChange theViewChange;
	
	public RelativeLayoutSizeChangeFor(Context context) {
		this(context, null);
	}

	public RelativeLayoutSizeChangeFor(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RelativeLayoutSizeChangeFor(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs, defStyle);
	}
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		if(theViewChange!=null){
			theViewChange.changeValue(h);
		}
		super.onSizeChanged(w, h, oldw, oldh);
	}
	
	/**
	 * Only size changes that happen after this call are reported.
	 */
	public void setViewChangeCallBack(TheSizeChange theViewChange){
		this.theViewChange=theViewChange;
	}
}
