/*
 * Builds one row of a mixed content list: avatar, nickname followed by a fixed label, body text,
 * title, relative update time and a reply label. The constructor inflates the layout, caches each
 * child view and wires the avatar to the caller's click listener. update then fills those views
 * from one AllSearch record, passing body and title through OtherBoot.wordbreak with each
 * TextView's own paint and maxW2 as the width.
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

public class AllContentsType1 extends LocalRelativeLayout{

    private ImageView item_avatar;
    private TextView nikename, contents, startTime;
    private TextView rCount, locationname;

    private int size;
    private String def,re;
    private Context ctx;

    public AllContentsType1(Context context,OnClickListener ll,boolean xying,int ivW1) {
        super(context);
        ctx = context;
        size = ivW1;
        // Both label strings are read once here and reused on every update.
        def = getResources().getString(R.string.first_page_fb);
        re = getResources().getString(R.string.first_page_re0);
        View inf = View.inflate(context, R.layout.allcontents_type_item1,
                null);
        item_avatar = (ImageView) inf.findViewById(R.id.item_avatar);
        item_avatar.setMinimumHeight(ivW1);
        item_avatar.setMaxHeight(ivW1);
        item_avatar.setAdjustViewBounds(false);
        item_avatar.setOnClickListener(ll);
        nikename = (TextView) inf.findViewById(R.id.nikename);
        contents = (TextView) inf.findViewById(R.id.contents);
        locationname = (TextView) inf.findViewById(R.id.locationname);
        rCount = (TextView) inf.findViewById(R.id.rCount);
        startTime = (TextView) inf.findViewById(R.id.startTime);

        addView(inf);
    }


    public void update(AllSearch album, ImageFetcher mImageFetcher, int position,int maxW2) {
        if (!TextUtils.isEmpty(album.avatar_mid)) {
            mImageFetcher.loadImage(album.avatar_mid, item_avatar, size, size, 1, true);
        } else {
            item_avatar.setImageResource(R.drawable.boy);
        }
        // One listener may serve many rows, so the row position is kept in the avatar's tag.
        item_avatar.setTag(position);

        SpannableStringBuilder style = new SpannableStringBuilder(album.nickname+"  "+def);
        // Only the nickname is colored black: for "Ann" the span covers characters 0 to 3 and
        // leaves the two spaces and the label unchanged. nickname must be non-null, or length()
        // throws.
        style.setSpan(new ForegroundColorSpan(Color.BLACK), 0, album.nickname.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        nikename.setText(style);
        contents.setText(OtherBoot.wordbreak(album.sticker_body, contents.getPaint(), maxW2, true, contents, "", 3));
        locationname.setText(OtherBoot.wordbreak(album.title, locationname.getPaint(), maxW2, true, locationname, "", 3));
        // last_update must be a numeric string, or Long.parseLong throws NumberFormatException.
        startTime.setText(TimeUtils.getUpdateTime_(Long.parseLong(album.last_update), ctx));
        // c_count must parse as an int. A count of 5 shows the label followed by （5）; zero or a
        // negative count shows the label alone.
        if (Integer.parseInt(album.c_count) > 0) {
            rCount.setText(re+"（" + album.c_count + "）");
        } else {
            rCount.setText(re);
        }
    }

}
