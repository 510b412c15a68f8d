/*
 * Builds a list row with up to three thumbnail images: avatar, nickname with a fixed label, update
 * time, a title line and the thumbnails. The constructor keeps the avatar size and the thumbnail
 * size separately and caches all child views. update fills them from an AllSearch record; it
 * always loads the first thumbnail and hides the second and third when their URLs are empty.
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
import com.alritro.invitepartner.utils.TimeUtils;

public class AllContentsType2 extends LocalRelativeLayout{

    private ImageView item_avatar;
    private TextView nikename, startTime;
    private TextView rCount;

    private int size, sizeItem;
    private String def;
    private Context ctx;
    private ImageView type_item_ava1,type_item_ava2,type_item_ava3;

    public AllContentsType2(Context context,OnClickListener ll,int ivW1,int itemW) {
        super(context);

        // size is used for the avatar fetch and sizeItem for every thumbnail fetch.
        size = ivW1;sizeItem = itemW;
        ctx = context;
        def = getResources().getString(R.string.first_page_xc);
        View inf = View.inflate(context, R.layout.allcontents_type_item2,
                null);
        item_avatar = (ImageView) inf.findViewById(R.id.item_avatar);
        item_avatar.setMinimumHeight(ivW1);
        item_avatar.setMaxHeight(ivW1);
        item_avatar.setAdjustViewBounds(false);
        item_avatar.setOnClickListener(ll);
        nikename = (TextView) inf.findViewById(R.id.nikename);
        rCount = (TextView) inf.findViewById(R.id.rCount);
        startTime = (TextView) inf.findViewById(R.id.startTime);

        type_item_ava1 = (ImageView) inf.findViewById(R.id.type_item_ava1);
        type_item_ava2 = (ImageView) inf.findViewById(R.id.type_item_ava2);
        type_item_ava3 = (ImageView) inf.findViewById(R.id.type_item_ava3);

        addView(inf);
    }


    public void update(AllSearch album, ImageFetcher mImageFetcher, int position) {
        if (!TextUtils.isEmpty(album.avatar_mid)) {
            mImageFetcher.loadImage(album.avatar_mid, item_avatar, size, size, 1, true);
        } else {
            item_avatar.setImageResource(R.drawable.boy);
        }
        item_avatar.setTag(position);

        SpannableStringBuilder style = new SpannableStringBuilder(album.nickname+"  "+def);
        // The black span covers exactly the nickname characters, so nickname must be non-null.
        style.setSpan(new ForegroundColorSpan(Color.BLACK), 0, album.nickname.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        nikename.setText(style);
        startTime.setText(TimeUtils.getUpdateTime_(Long.parseLong(album.last_update), ctx));

        // In this row the view named rCount shows the record's title, not a count.
        rCount.setText(album.title);
        // The first thumbnail slot is always loaded and never hidden.
        mImageFetcher.loadImage(album.url1, type_item_ava1,sizeItem, sizeItem, 3, false);

        // Visibility is set in both branches, so a reused row never keeps the state of an earlier
        // record. For example, an empty url2 with a set url3 hides the middle slot and shows the
        // third. GONE takes the slot out of the layout, unlike INVISIBLE.
        if (!TextUtils.isEmpty(album.url2)){
            type_item_ava2.setVisibility(View.VISIBLE);
            mImageFetcher.loadImage(album.url2, type_item_ava2,sizeItem, sizeItem, 3, false);

        }else{
            type_item_ava2.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(album.url3)){
            type_item_ava3.setVisibility(View.VISIBLE);
            mImageFetcher.loadImage(album.url3, type_item_ava3,sizeItem, sizeItem, 3, false);

        }else{
            type_item_ava3.setVisibility(View.GONE);
        }

    }

}
