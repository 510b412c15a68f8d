/*
 * Builds a row for an invite, showing its start day, locations, an expired mark and up to two
 * latest replies. update reads one AllInvite record and formats the start day from a seconds
 * timestamp. It joins the comma-separated location names with a spacer one full-width character
 * wide, and compares the current time with 23:00 of the start day to show or hide the mark. Each
 * reply line is hidden when its body is empty; otherwise it is built from the sender, an optional
 * referenced name and the body, then wrapped to dW minus 70dp.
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
import com.alritro.invitepartner.config.DisplayUnit;
import com.alritro.invitepartner.data.AllInvite;
import com.alritro.invitepartner.img.zc.ImageFetcher;
import com.alritro.invitepartner.utils.LocalRelativeLayout;
import com.alritro.invitepartner.utils.OtherBoot;

import java.util.Calendar;
import java.util.Date;

public class AllMyRepItem extends LocalRelativeLayout{

    private ImageView item_avatar,jietiegone;
    private TextView nikename,locationname,textreplay,textreplay2;

    private int size;
    private Context ct;


    /**
     * This constructor leaves every view field null, so update must not be called on an item built
     * with it.
     */
    public AllMyRepItem(Context context) {
        super(context);
    }

    public AllMyRepItem(Context context,OnClickListener ll,int ivW1) {
        super(context);
        ct = context;
        size = ivW1;
        View inf = View.inflate(context, R.layout.allmyreitem,
                null);
        item_avatar = (ImageView) inf.findViewById(R.id.item_avatar);
        item_avatar.setMinimumHeight(ivW1);
        item_avatar.setMaxHeight(ivW1);
        item_avatar.setAdjustViewBounds(false);
        item_avatar.setOnClickListener(ll);
        nikename = (TextView) inf.findViewById(R.id.nikename);
        locationname = (TextView) inf.findViewById(R.id.locationname);
        textreplay = (TextView) inf.findViewById(R.id.textreplay);
        textreplay2 = (TextView) inf.findViewById(R.id.textreplay2);
        jietiegone = (ImageView) inf.findViewById(R.id.jietiegone);
        addView(inf);
    }


    public void update(AllInvite album, ImageFetcher mImageFetcher, int position,int dW,int maxWidth) {

        if (!TextUtils.isEmpty(album.avatar_mid)) {
            mImageFetcher.loadImage(album.avatar_mid, item_avatar, size, size, 1, true);
        } else {
            item_avatar.setImageResource(R.drawable.boy);
        }
        item_avatar.setTag(position);
        nikename.setText(album.nickname+ct.getResources().getString(R.string.kongge)+"("+album.start_location+")");


        Date date = new Date();
        Calendar c_start = Calendar.getInstance();
        // When the start time is empty or the literal text "null", date keeps the current time.
        // The stored value is in seconds, which is why it is multiplied by 1000.
        if (!TextUtils.isEmpty(album.sticky_starttime) && !"null".equals(album.sticky_starttime)) {
            date.setTime(Long.parseLong(album.sticky_starttime) * 1000L);
        }
        c_start.setTime(date);
        // Calendar.MONTH counts from zero, so a MONTH of 2 prints as 3月.
        String timeC = String.valueOf(c_start.get(Calendar.MONTH)+1) + "月" + String.valueOf(c_start.get(Calendar.DAY_OF_MONTH)) + "日";
        String str_t_c_m = "【" + timeC+"】";

        // spacer as wide as one full-width character, used between location parts
        float kLength = DisplayUnit.getTextViewLength(locationname, " ");
        float k = DisplayUnit.getTextViewLength(locationname, "燕");
        // s is how many space widths fit in one full-width character. Example: 28px over 7px gives
        // 4 spacer strings in separator.
        int s = (int)(k/kLength);

        String separator = "";
        for(int sLeng=0;sLeng<s;sLeng++){
            separator = separator+getResources().getString(R.string.kongge);
        }


        // Comma-separated parts are joined with separator between them, and none after the last.
        // Example: "A,B,C" becomes A+separator+B+separator+C. Parts are not trimmed one by one.
        String []b = album.location_name.trim().split(",");
        String otherL = "";
        if (b.length > 1) {
            for (int i = 0; i < b.length; i++) {
                if (i == b.length-1) {
                    otherL = otherL +b[i];
                }else{
                    otherL = otherL +b[i]+separator;
                }
            }
        }else{
            otherL = album.location_name.trim();
        }

        str_t_c_m = str_t_c_m+otherL;
        // The bracketed day and the joined places are wrapped together to maxWidth using
        // locationname's paint.
        str_t_c_m = OtherBoot.wordbreak(str_t_c_m, locationname.getPaint(), maxWidth, true, locationname, "");
        locationname.setText(str_t_c_m);


        // The mark's visibility is changed only inside this block, that is, only when a start time
        // is present.
        if (!TextUtils.isEmpty(album.sticky_starttime) && !"null".equals(album.sticky_starttime)) {

            // The long ct declared below lives only in this block; after the block, ct again means
            // the Context field that the dip2px calls use.
            long sst = Long.parseLong(album.sticky_starttime);
            Date kk = new Date();
            Calendar c = Calendar.getInstance();
            kk.setTime(1000L * sst);
            c.setTime(kk);
            // Moves the time to 23:00:00 of the same local day. Milliseconds are kept, but the
            // division by 1000 below drops them. Example: a start at 09:00 gives ymd 14 hours
            // (50400 s) later.
            c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), 23, 0, 0);

            long ymd = c.getTimeInMillis() / 1000;
            // 获取当前时间
            long ct = System.currentTimeMillis() / 1000;
            // expired mark unless status is "0" and 23:00 of the start day has not passed
            if ("0".equals(album.status) && ct <= ymd) {
                jietiegone.setVisibility(View.GONE);

            } else {
                jietiegone.setVisibility(View.VISIBLE);

            }
        }

        if(TextUtils.isEmpty(album.lastc_body)){
            textreplay.setVisibility(View.GONE);
        }else{
            textreplay.setVisibility(View.VISIBLE);
            String v = "";
            // A reference uid that is non-empty and not the text "null" puts the rp_is string and
            // the referenced nickname between sender and body, giving sender: <rp_is>ref:body.
            if(!(TextUtils.isEmpty(album.lastc_ref_uid)) && !"null".equals(album.lastc_ref_uid)) {
                v = album.lastc_from_nickname + ": "+getResources().getString(R.string.rp_is)+ album.lastc_ref_nickname + ":" + album.lastc_body;

            }else{
                v = album.lastc_from_nickname+ ": "+album.lastc_body;
            }
            // The width left for the reply is the row width dW minus 70dp converted to pixels.
            v = OtherBoot.wordbreak(v, textreplay.getPaint(), dW-OtherBoot.dip2px(ct, 70.0F), true, textreplay, "");

            SpannableStringBuilder style = new SpannableStringBuilder(v);
            // The span covers the sender name at the start of v, so lastc_from_nickname must be
            // non-null and no longer than the wrapped text.
            style.setSpan(new ForegroundColorSpan(Color.BLACK), 0, album.lastc_from_nickname.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            textreplay.setText(style);
        }
        if(TextUtils.isEmpty(album.lastc_body2)){
            textreplay2.setVisibility(View.GONE);

        }else{
            textreplay2.setVisibility(View.VISIBLE);

            String v = "";
            if(!(TextUtils.isEmpty(album.lastc_ref_uid2)) && !"null".equals(album.lastc_ref_uid2)) {
                // Same format as the first reply, built from the fields that end in 2.
                v = album.lastc_from_nickname2 + ": "+getResources().getString(R.string.rp_is)+ album.lastc_ref_nickname2 + ":" + album.lastc_body2;

            }else{
                v = album.lastc_from_nickname2+ ": "+album.lastc_body2;
            }
            v = OtherBoot.wordbreak(v, textreplay.getPaint(), dW-OtherBoot.dip2px(ct, 70.0F), true, textreplay, "");

            SpannableStringBuilder style = new SpannableStringBuilder(v);
            style.setSpan(new ForegroundColorSpan(Color.BLACK), 0, album.lastc_from_nickname2.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            textreplay2.setText(style);
        }


    }

}
