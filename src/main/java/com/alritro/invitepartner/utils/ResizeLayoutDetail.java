/*
 * A RelativeLayout that watches its own height changes to tell when the soft keyboard opens or
 * closes. When the height shrinks by more than 50 px, it shows the cursor in the replaybar field
 * and makes the send button visible. When the height grows by more than 90 px, it hides both. If
 * the reply text is then empty, it restores the hint and tells the activity passed to setActi that
 * no item reply is active. The check is posted to a Handler, and setActi(null) drops that handler
 * so later size changes do nothing.
 */
package com.alritro.invitepartner.utils;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.alritro.invitepartner.R;
import com.alritro.invitepartner.activity.InviteDetailActivity;

public class ResizeLayoutDetail extends RelativeLayout {
    
    /**
     * Minimum height drop in pixels that counts as the keyboard opening. For example, a change
     * from 800 to 500 drops by 300, which exceeds 50.
     */
    private static final int SOFTKEYPAD_MIN_HEIGHT = 50;
    /**
     * Growth threshold for the keyboard closing. A rise of 60 px passes neither test, so nothing
     * changes.
     */
    private static final int SOFTKEYPAD_MIN_HEIGHT2 = 90;
    private InviteDetailActivity acti;
    
    int count = 0;
    int count1 = 0;
    int count2= 0;
	public ResizeLayoutDetail(Context context) {
		super(context);
	}
	public ResizeLayoutDetail(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Created when the view is constructed; setActi(null) sets it to null.
	 */
	private Handler uiHandler = new Handler();
	
	/**
	 * A non-null activity keeps the handler. Null detaches the view, so later onSizeChanged calls
	 * post nothing.
	 */
	public void setActi(InviteDetailActivity a){
		acti = a;
		if(a==null){
			uiHandler = null;
			return;
		}
		
	}
	
	
	@Override
	protected void onSizeChanged(int w , int h , int oldw , int oldh){
		super.onSizeChanged(w, h, oldw, oldh);
		// The work is queued on the handler and runs after this callback returns, not during the
		// size change.
		if(uiHandler != null)
			uiHandler.post(new Runnable() {
				
				@Override
				public void run() {
					if (oldh - h > SOFTKEYPAD_MIN_HEIGHT) {
		                //键盘调出，获得焦点
		                EditText replay = (EditText)findViewById(R.id.replaybar);
		                replay.setCursorVisible(true);
		                View v = findViewById(R.id.sendbutton);
		                v.setVisibility(View.VISIBLE);
		            } else if (h - oldh > SOFTKEYPAD_MIN_HEIGHT2){
		                //键盘被收起，软键盘收起
		                EditText replay = (EditText)findViewById(R.id.replaybar);
		                replay.setCursorVisible(false);
		                findViewById(R.id.sendbutton).setVisibility(View.GONE);
		                // Without a registered activity, only the cursor and the send button
		                // change.
		                if(acti!=null){
		                	EditText replay1 = (EditText)findViewById(R.id.replaybar);
		                	Editable content = replay1.getEditableText();
		                	String sendValue = content.toString();
		                	// Typed text leaves both the hint and the activity flag untouched.
		                	if(TextUtils.isEmpty(sendValue)){
		                		replay1.setHint(getResources().getString(R.string.replay_hite));
		                		acti.setIsReplayItem(false);	
		                	}
			                }
		            }
						
				}
			});
		
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b){
		super.onLayout(changed, l, t, r, b);
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

}
