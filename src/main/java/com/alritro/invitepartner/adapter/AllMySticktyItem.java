package com.alritro.invitepartner.adapter;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.alritro.invitepartner.R;
import com.alritro.invitepartner.data.PersonalStickies;
import com.alritro.invitepartner.img.zc.ImageFetcher;
import com.alritro.invitepartner.utils.LocalRelativeLayout;

/**
 * Row for a personal sticky that only changes its background highlight when touched.
 */
public class AllMySticktyItem extends LocalRelativeLayout implements View.OnTouchListener {

    public AllMySticktyItem(Context context,OnClickListener ll,boolean xying,int ivW1) {
        super(context);
    }


    public void update(PersonalStickies.Personal_Sticky album, ImageFetcher mImageFetcher, int position,int dW, String sex, int maxW) {
    }
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Down shows the highlight; up and cancel restore it, so a gesture the parent takes over
        // still clears it. Returning false lets the event reach other handlers, such as click
        // listeners.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {

            v.setBackgroundResource(R.drawable.same_sti_hl);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {

            v.setBackgroundResource(R.drawable.same_sti);

        }else if(event.getAction() == MotionEvent.ACTION_CANCEL){

            v.setBackgroundResource(R.drawable.same_sti);

        }

        return false;
    }
}
