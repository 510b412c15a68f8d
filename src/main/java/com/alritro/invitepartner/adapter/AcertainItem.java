/*
 * Shows one avatar image: a fetched photo, or a fixed default picture when there is no photo URL.
 * The constructor pins the image height to the given size, and update reuses that size for both
 * fetch dimensions and tags the image with the row position.
 */
package com.alritro.invitepartner.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.alritro.invitepartner.R;
import com.alritro.invitepartner.img.zc.ImageFetcher;
import com.alritro.invitepartner.utils.LocalRelativeLayout;

public class AcertainItem extends LocalRelativeLayout implements Runnable {

    private ImageView item_avatar;
    private int size;

    public AcertainItem(Context context,OnClickListener ll,int ivW1) {
        super(context);

        size = ivW1;
        View inf = View.inflate(context, R.layout.acertainitem,
                null);

        item_avatar = (ImageView) inf.findViewById(R.id.item_avatar);
        item_avatar.setMinimumHeight(size);
        item_avatar.setMaxHeight(size);
        item_avatar.setAdjustViewBounds(false);

        addView(inf);
    }

    public void update(String photo,ImageFetcher mImageFetcher,int position) {
        if (!TextUtils.isEmpty(photo)) {
            mImageFetcher.loadImage(photo, item_avatar, size, size, 1, true);

        } else {
            item_avatar.setImageResource(R.drawable.boy);
        }
        // The tag is set in both branches, so it always matches the latest update, whichever
        // picture was chosen.
        item_avatar.setTag(position);

    }


    @Override
    public void run() {

    }

}
