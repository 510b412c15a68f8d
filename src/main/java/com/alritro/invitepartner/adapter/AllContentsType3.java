/*
 * Builds a list row with an avatar, nickname with a fixed label, a map image, update time, and a
 * line that joins the start location with a start date. The constructor caches the views and keeps
 * separate sizes for the avatar and the map image. update fills them from an AllSearch record and
 * wraps the location line to maxW through OtherBoot.wordbreak.
 */
package com.alritro.invitepartner.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alritro.invitepartner.R;
import com.alritro.invitepartner.data.AllSearch;
import com.alritro.invitepartner.img.zc.ImageFetcher;
import com.alritro.invitepartner.utils.LocalRelativeLayout;
import com.alritro.invitepartner.utils.OtherBoot;
import com.alritro.invitepartner.utils.TimeUtils;

public class AllContentsType3 extends LocalRelativeLayout{

    private ImageView item_avatar, type_item_ava1;
    private TextView nikename, startTime;
    private TextView rCount;

    private int size,mapSize;
    private String def;
    private Context ctx;

    public AllContentsType3(Context context,OnClickListener ll,int ivW1,int mW) {
        super(context);

        size = ivW1;
        // mapSize is used as both width and height of the map image fetch.
        mapSize = mW;
        ctx = context;
        def = getResources().getString(R.string.first_page_xq);
        View inf = View.inflate(context, R.layout.allcontents_type_item3,
                null);
        item_avatar = (ImageView) inf.findViewById(R.id.item_avatar);
        item_avatar.setMinimumHeight(ivW1);
        item_avatar.setMaxHeight(ivW1);
        item_avatar.setAdjustViewBounds(false);
        item_avatar.setOnClickListener(ll);
        type_item_ava1 = (ImageView) inf.findViewById(R.id.type_item_ava1);
        nikename = (TextView) inf.findViewById(R.id.nikename);
        rCount = (TextView) inf.findViewById(R.id.rCount);
        startTime = (TextView) inf.findViewById(R.id.startTime);

        addView(inf);
    }


    public void update(AllSearch album, ImageFetcher mImageFetcher, int position,int maxW) {
        if (!TextUtils.isEmpty(album.avatar_mid)) {
            mImageFetcher.loadImage(album.avatar_mid, item_avatar, size, size, 1, true);
        } else {
            item_avatar.setImageResource(R.drawable.boy);
        }
        item_avatar.setTag(position);

        // The black span covers only the nickname, leaving the two spaces and the label as the
        // layout styles them.
        SpannableStringBuilder style = new SpannableStringBuilder(album.nickname+"  "+def);
        style.setSpan(new ForegroundColorSpan(Color.BLACK), 0, album.nickname.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        nikename.setText(style);

        mImageFetcher.loadImage(album.mapImage, type_item_ava1,mapSize, mapSize, 0, true);

        startTime.setText(TimeUtils.getUpdateTime_(Long.parseLong(album.last_update), ctx));
        // The text has the form start_location, "-", then the date that TimeUtils.getDateOnly_
        // returns, so a location "X" gives "X-" followed by that date. Both last_update and
        // sticker_starttime must be numeric strings, or Long.parseLong throws.
        rCount.setText(OtherBoot.wordbreak(album.start_location+"-"+TimeUtils.getDateOnly_(Long.parseLong(album.sticker_starttime)), rCount.getPaint(), maxW, true, rCount, "", 3));

    }

}
