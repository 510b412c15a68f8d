/*
 * Builds a row for one personal sticky and changes the row's background while it is pressed. The
 * constructor inflates a layout, hides its count view and registers itself as the touch listener
 * of the inflated root. update fills the avatar, name, wrapped body text, and a bracketed start
 * day and place from a Personal_Sticky record.
 */
package com.alritro.invitepartner.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alritro.invitepartner.R;
import com.alritro.invitepartner.data.PersonalStickies;
import com.alritro.invitepartner.img.zc.ImageFetcher;
import com.alritro.invitepartner.utils.LocalRelativeLayout;
import com.alritro.invitepartner.utils.OtherBoot;
import com.alritro.invitepartner.utils.TimeUtils;

/**
 * Row for a personal sticky: avatar, name, text, start day and places; highlighted while touched.
 */
public class AllMySticktyItem extends LocalRelativeLayout implements View.OnTouchListener {

    private ImageView item_avatar;
    private TextView nikename, contents, locationname;
    private int size;

    public AllMySticktyItem(Context context,OnClickListener ll,boolean xying,int ivW1) {
        super(context);
        size = ivW1;
        View view = View.inflate(context, R.layout.allcontextsitem, null);
        view.setOnTouchListener(this);
        item_avatar = (ImageView) view.findViewById(R.id.item_avatar);
        item_avatar.setOnClickListener(ll);
        nikename = (TextView) view.findViewById(R.id.nikename);
        contents = (TextView) view.findViewById(R.id.contents);
        locationname = (TextView) view.findViewById(R.id.locationname);
        // The layout has a count view that this row never shows.
        view.findViewById(R.id.cCount).setVisibility(View.GONE);
        addView(view);
    }


    public void update(PersonalStickies.Personal_Sticky album, ImageFetcher mImageFetcher, int position,int dW, String sex, int maxW) {
        if (TextUtils.isEmpty(album.avatar_mid)) {
            // Without an avatar URL, the default picture depends on the sex argument: "2" gives
            // the girl picture, and any other value, null included, gives the boy picture.
            item_avatar.setImageResource("2".equals(sex) ? R.drawable.girl : R.drawable.boy);
        } else {
            mImageFetcher.loadImage(album.avatar_mid, item_avatar, size, size, 1, true);
        }
        item_avatar.setTag(Integer.valueOf(position));
        nikename.setText(album.nickname);
        contents.setText(OtherBoot.wordbreak(album.sticker_body, contents.getPaint(), maxW, true, contents, "", 3));
        String kg = getResources().getString(R.string.kongge);
        // sticker_starttime must be a numeric string, or Long.valueOf throws. The bracket holds
        // the day, the kongge string, the start location and the at_start string, and the location
        // name follows it.
        locationname.setText("【" + TimeUtils.getDateOnly(Long.valueOf(album.sticker_starttime), false) + kg
                + album.start_location + getResources().getString(R.string.at_start) + "】" + album.location_name);
    }
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_DOWN) {

            v.setBackgroundResource(R.drawable.same_sti_hl);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {

            v.setBackgroundResource(R.drawable.same_sti);

        }else if(event.getAction() == MotionEvent.ACTION_CANCEL){

            // Cancel also restores the normal background, so the highlight does not stay when a
            // gesture ends without an up event.
            v.setBackgroundResource(R.drawable.same_sti);

        }

        // Returning false does not consume the event, so the view's own onTouchEvent still gets
        // it.
        return false;
    }
}
