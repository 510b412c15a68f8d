/*
 * Builds one reply row with an avatar, a relative time, a name and the reply text. update() loads
 * the avatar through the fetcher or falls back to a fixed drawable, and formats create_time as a
 * relative time. When the reply is to another user, it prefixes "@ name:" to the text and colours
 * that prefix black. Only the whole row carries the click listener, tagged with the list position.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alritro.invitepartner.R;
import com.alritro.invitepartner.data.Personal_Trips_Replay_Data;
import com.alritro.invitepartner.img.zc.ImageFetcher;
import com.alritro.invitepartner.utils.LocalRelativeLayout;
import com.alritro.invitepartner.utils.OtherBoot;
import com.alritro.invitepartner.utils.TimeUtils;

public class PicReplayItem extends LocalRelativeLayout {
	private Context context;
	private TextView pic_time, pic_name, pic_contextvalue;
	private RelativeLayout pic_replay;
	private ImageView item_avatar;

	public PicReplayItem(Context context, View.OnClickListener listener) {
		super(context);
		this.context = context;
		View view = View.inflate(context, R.layout.picreplayitem, null);

		pic_replay = (RelativeLayout) view.findViewById(R.id.pic_replay);
		pic_replay.setOnClickListener(listener);
		item_avatar = (ImageView) view.findViewById(R.id.item_avatar);
		pic_time = (TextView) view.findViewById(R.id.pic_time);
		pic_name = (TextView) view.findViewById(R.id.pic_name);
		pic_contextvalue = (TextView) view.findViewById(R.id.pic_contextvalue);

		addView(view);

	}

	public void update(Personal_Trips_Replay_Data album, ImageFetcher mImageFetcher,
			int position, int maxWidth, int size) {

		pic_replay.setTag(position);
		if (!TextUtils.isEmpty(album.avatar_mini)) {
			// The avatar is requested as a size by size square.
			mImageFetcher.loadImage(album.avatar_mini, item_avatar, size, size, 1, true);
		} else {
			item_avatar.setImageResource(R.drawable.boy);
		}

		item_avatar.setTag(position);

		// create_time must hold a decimal long; any other text makes Long.parseLong throw
		// NumberFormatException.
		pic_time.setText(TimeUtils.getUpdateTime(Long.parseLong(album.create_time), context));

		pic_name.setText(album.screen_name);

		// This plain text is replaced by the styled version at the end of update().
		pic_contextvalue.setText(album.body);
		String v;
		String str;
		// Example: at_screen_name "Bo" and body "hi" give v = "@ Bo:  hi" and str = "@ Bo:", so
		// the span covers indices 0 to 5, the prefix. Without a reply str is empty and the span
		// colours nothing.
		if (!TextUtils.isEmpty(album.at_uid) && !"null".equals(album.at_uid)) {
			v = "@ " + album.at_screen_name + ":  " +  album.body;
			str = "@ " + album.at_screen_name + ":";
		} else {
			v =  album.body;
			str="";
		}
		
		v = OtherBoot.wordbreak(v, pic_contextvalue.getPaint(), maxWidth, true,
				pic_contextvalue, "");
		SpannableStringBuilder style = new SpannableStringBuilder(v);
		style.setSpan(new ForegroundColorSpan(Color.BLACK), 0,
				 str.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		pic_contextvalue.setText(style);
	}

}
