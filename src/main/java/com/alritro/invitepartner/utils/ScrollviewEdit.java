/*
 * A ScrollView that declines to intercept touches lying below a height computed from the on-screen
 * positions of the editcontext field and the relacard layout, so those touches reach its children.
 */
package com.alritro.invitepartner.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.alritro.invitepartner.R;

public class ScrollviewEdit extends ScrollView {
	
	public ScrollviewEdit(Context context) {
		this(context, null);
	}
	public ScrollviewEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	/**
	 * 判断评论编辑框的范围，不让其参添加进滚动Listen
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		int relH = 0;
		int realRY = 0;
		EditText edit = (EditText) findViewById(R.id.editcontext);
		int[] l = new int[2];
		edit.getLocationOnScreen(l);
		int sy = l[1];
		
		RelativeLayout reLayout = (RelativeLayout) findViewById(R.id.relacard);
		reLayout.getLocationOnScreen(l);
		realRY = l[1];
		// realRY is the field's offset below the card top. If the card has scrolled above the
		// screen, the hidden part is subtracted. For example, a card at -40 and a field at 160
		// give realRY 200 and relH 160.
		realRY = sy - realRY; 
		if(l[1]<0){
			relH = Math.abs(l[1]);
		}
		relH = realRY - relH;
		relH = Math.abs(relH);
		
		
		// The event Y is relative to this view. Returning false here keeps the scroll from taking
		// the gesture.
		if(event.getY()>relH){
			return false;
		}
		return super.onInterceptTouchEvent(event);
	}
	
	
	
}
