/*
 * Builds a map-search result row with an avatar, a screen name and a wrapped title, filled from an
 * AllMapSearch record. The constructor fixes the avatar height and attaches the caller's click
 * listener. update picks either a fetched avatar or the default picture, and tags the avatar with
 * the row position.
 */
package com.alritro.invitepartner.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alritro.invitepartner.R;
import com.alritro.invitepartner.data.AllMapSearch;
import com.alritro.invitepartner.img.zc.ImageFetcher;
import com.alritro.invitepartner.utils.LocalRelativeLayout;
import com.alritro.invitepartner.utils.OtherBoot;

public class AllMapSearchItem extends LocalRelativeLayout {

    private ImageView item_avatar;
    private TextView nikename,locationname;

    private int size;

    public AllMapSearchItem(Context context,OnClickListener ll,boolean xying,int ivW1) {
        super(context);
        size = ivW1;

        View inf = View.inflate(context, R.layout.mapsearchitem,
                null);
        item_avatar = (ImageView) inf.findViewById(R.id.item_avatar);
        item_avatar.setMinimumHeight(ivW1);
        item_avatar.setMaxHeight(ivW1);
        item_avatar.setAdjustViewBounds(false);
        item_avatar.setOnClickListener(ll);
        nikename = (TextView) inf.findViewById(R.id.nikename);
        locationname = (TextView) inf.findViewById(R.id.locationname);

        addView(inf);
    }


    public void update(AllMapSearch album, ImageFetcher mImageFetcher, int position,int maxW2) {
        // This record keeps the picture in avatar and the name in screen_name, not in avatar_mid
        // and nickname.
        if (!TextUtils.isEmpty(album.avatar)) {
            mImageFetcher.loadImage(album.avatar, item_avatar, size, size, 1, true);
        } else {
            item_avatar.setImageResource(R.drawable.boy);
        }
        item_avatar.setTag(position);
        nikename.setText(album.screen_name);
        // The title is wrapped with this view's paint and maxW2 as the width.
        locationname.setText(OtherBoot.wordbreak(album.title, locationname.getPaint(), maxW2, true, locationname, "", 3));
    }

}
