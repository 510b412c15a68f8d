/*
 * Builds one invite row: avatar, nickname, body text, a location line and an expired marker. The
 * constructor inflates the layout once and wires the avatar, and for isMy rows the diansame area,
 * to the given listener; adapters then call update on each bind to refill every field from an
 * AllInvite, including tags that click handlers read back.
 */
package com.alritro.invitepartner.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alritro.invitepartner.R;
import com.alritro.invitepartner.config.Constants;
import com.alritro.invitepartner.config.DisplayUnit;
import com.alritro.invitepartner.data.AllInvite;
import com.alritro.invitepartner.img.AsyncImageView;
import com.alritro.invitepartner.img.Size;
import com.alritro.invitepartner.utils.OtherBoot;

import java.util.Calendar;
import java.util.Date;

public class AllInviteItem extends FrameLayout implements View.OnTouchListener {
	private AsyncImageView item_avatar;

	private TextView nikename;
	private TextView contents;
	private TextView locationname;
	private ImageView jietiegone;

	private RelativeLayout diansame;

	private ImageView isycx;

	/**
	 * isMy rows show the clickable diansame area and hide isycx; other rows keep the layout's own
	 * visibility.
	 */
	public AllInviteItem(Context context, OnClickListener listener, boolean isMy, int size) {
		super(context);
		at_Start = context.getResources().getString(R.string.at_start);
		kg = context.getResources().getString(R.string.kongge);
		View view = View.inflate(context, R.layout.allcontextsitem, null);
		item_avatar = (AsyncImageView) view.findViewById(R.id.item_avatar);
		item_avatar.init(R.drawable.boy75, false, size, size, Constants.Paht.InvitePartner, true);

		item_avatar.setMinimumHeight(size);
		item_avatar.setMaxHeight(size);
		item_avatar.setAdjustViewBounds(false);
		item_avatar.setOnClickListener(listener);
		nikename = (TextView) view.findViewById(R.id.nikename);
		contents = (TextView) view.findViewById(R.id.contents);
		locationname = (TextView) view.findViewById(R.id.locationname);
		jietiegone = (ImageView) view.findViewById(R.id.jietiegone);

		diansame = (RelativeLayout) view.findViewById(R.id.diansame);

		isycx = (ImageView) view.findViewById(R.id.isycx);
		if (isMy) {
			diansame.setVisibility(View.VISIBLE);
			diansame.setOnClickListener(listener);
			isycx.setVisibility(View.GONE);

		}

		addView(view);
	}

	private String at_Start;

	public void update(AllInvite album, int position, Size[] diskCacheSize, int dW, int maxW) {
		diansame.setTag(album.sticky_id);
		int defaultId;
		// Sex "2" selects the girl default image; any other value, null included, selects the boy
		// one.
		if ("2".equals(album.sex)) {
			defaultId = R.drawable.girl75;
		} else {
			defaultId = R.drawable.boy75;
		}
		item_avatar.changeDefaultImageRes(defaultId);
		if (!TextUtils.isEmpty(album.avatar_mid)) {
			item_avatar.load(album.avatar_mid, diskCacheSize, true, true);
		} else {
			item_avatar.displayDefaultImage();
		}
		item_avatar.setTag(position);

		nikename.setText(album.nickname);
		contents.setText(album.sticky_body);
		// 拼出【月日 出发地 + at_start】，后接各地点名

		Date date = new Date();
		Calendar c_start = Calendar.getInstance();
		// sticky_starttime is seconds since the epoch as a string and is multiplied by 1000 for
		// milliseconds; empty or the literal "null" leaves date at the current time.
		if (!TextUtils.isEmpty(album.sticky_starttime) && !"null".equals(album.sticky_starttime)) {
			date.setTime(Long.parseLong(album.sticky_starttime) * 1000);
		}
		c_start.setTime(date);
		// Calendar.MONTH counts from 0, hence the +1.
		String timeC = (c_start.get(Calendar.MONTH) + 1) + "月" + c_start.get(Calendar.DAY_OF_MONTH) + "日";

		String str_t_c_m = "【" + timeC + kg + album.start_location + at_Start + "】";

		float kLength = DisplayUnit.getTextViewLength(locationname, " ");

		// s is how many space widths fit in one full-width character, truncated: a 30px character
		// and an 8px space give 3, so the separator is three kongge strings.
		int s = (int) (DisplayUnit.getTextViewLength(locationname, "燕") / kLength);
		String separator = "";
		for (int sLeng = 0; sLeng < s; sLeng++) {
			separator = separator + getResources().getString(R.string.kongge);
		}
		// Comma-separated names are rejoined with the separator, e.g. "A,B" becomes A, separator,
		// B; a single name is used trimmed as is. location_name must be non-null.
		String[] b = album.location_name.trim().split(",");
		String otherL = "";
		if (b.length > 1) {
			for (int i = 0; i < b.length; i++) {
				if (i == b.length - 1) {
					otherL = otherL + b[i];
				} else {
					otherL = otherL + b[i] + separator;
				}
			}
		} else {
			otherL = album.location_name.trim();
		}

		str_t_c_m = str_t_c_m + otherL;

		str_t_c_m = OtherBoot.wordbreak(str_t_c_m, locationname.getPaint(), maxW, true, locationname, "");
		locationname.setText(str_t_c_m);

		// Builds 23:59:59 on the start day in the local time zone, in seconds, as the deadline for
		// the marker.
		long sst = date.getTime() / 1000;
		Date kk = new Date();
		Calendar c = Calendar.getInstance();
		kk.setTime(sst * 1000);
		c.setTime(kk);
		c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE), 23, 59, 59);
		long ymd = c.getTimeInMillis() / 1000;// 开始日期当天的23:59:59
		long ct = System.currentTimeMillis() / 1000;

		// The expired marker is hidden only while status is "0" and now is not past that deadline;
		// one second after 23:59:59 it shows.
		if ("0".equals(album.status) && ct <= ymd) {
			jietiegone.setVisibility(View.GONE);
		} else {
			jietiegone.setVisibility(View.VISIBLE);
		}
	}

	private String kg;

	/**
	 * Swaps in the pressed background on down and restores it on up or cancel; returning false
	 * leaves the touch for click handling.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			v.setBackgroundResource(R.drawable.same_sti_hl);
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			v.setBackgroundResource(R.drawable.same_sti);
		} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
			v.setBackgroundResource(R.drawable.same_sti);
		}
		return false;
	}

}
