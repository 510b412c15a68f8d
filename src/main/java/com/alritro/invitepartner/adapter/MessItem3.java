/*
 * Binds one message-list row from the messageitem3 layout. update shows the sender's avatar, then
 * a width-limited "name: content" line with the name and colon coloured black. It also sets the
 * quoted referenced content and an unread marker driven by the readed field.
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
import com.alritro.invitepartner.data.Mess;
import com.alritro.invitepartner.img.zc.ImageFetcher;
import com.alritro.invitepartner.utils.LocalRelativeLayout;
import com.alritro.invitepartner.utils.OtherBoot;

public class MessItem3 extends LocalRelativeLayout {
	private ImageView item_avatar;
	private TextView speaklast, speakcurrent;
	private int size;
	private RelativeLayout unreadedlayout;

	/**
	 * This constructor inflates nothing and leaves every view field null, so only the
	 * three-argument constructor produces a row that update can fill.
	 */
	public MessItem3(Context con) {
		super(con);
	}

	public MessItem3(Context con, OnClickListener clickLitener, int avaSize) {
		super(con);
		this.size = avaSize;
		View view = View.inflate(con, R.layout.messageitem3, null);
		item_avatar = (ImageView) view.findViewById(R.id.item_avatar);
		item_avatar.setOnClickListener(clickLitener);
		item_avatar.setMinimumHeight(avaSize);
		item_avatar.setMaxHeight(avaSize);
		item_avatar.setAdjustViewBounds(false);
		speaklast = (TextView) view.findViewById(R.id.speaklast);
		speakcurrent = (TextView) view.findViewById(R.id.speakcurrent);
		unreadedlayout=(RelativeLayout)view.findViewById(R.id.unreadedlayout);
		addView(view);
	}

	public void update(Mess album, ImageFetcher mImageFetcher, int index,
			int maxHaveAvatar, int maxNoAVatar) {

		// The index tag is set before the image load so the avatar click listener sees the current
		// row.
		item_avatar.setTag(Integer.valueOf(index));
		if (!TextUtils.isEmpty(album.avatar)) {
			mImageFetcher.loadImage(album.avatar, item_avatar, size, size, 1, true);
		} else {
			item_avatar.setImageResource(R.drawable.boy);
		}

		// maxHaveAvatar limits the "name: content" line and maxNoAVatar limits the quoted
		// reference line; both texts are broken to width before being set.
		String str = OtherBoot.wordBreak(album.screen_name + ": "
				+ album.content, speaklast.getPaint(), maxHaveAvatar, true,
				speaklast, "", "", 3);
		SpannableStringBuilder style = new SpannableStringBuilder(str);
		// The span covers the name plus one character, the colon; for the name "Amy" it runs from
		// 0 to 4 and colours "Amy:". The broken string must still hold at least that many
		// characters.
		style.setSpan(new ForegroundColorSpan(Color.BLACK), 0,
				album.screen_name.length() + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		speaklast.setText(style);

		// ref_content is wrapped in literal double quotes before breaking, so the quotes count
		// toward the width.
		String restr=OtherBoot.wordbreak("\"" + album.ref_content + "\"", speakcurrent.getPaint(),
				maxNoAVatar, true, speakcurrent, "", "");
		speakcurrent.setText(restr);
		// Only the exact string "0" shows the unread layout; INVISIBLE otherwise keeps the row's
		// geometry unchanged.
		if("0".equals(album.readed)){
			unreadedlayout.setVisibility(View.VISIBLE);
		}else{
			unreadedlayout.setVisibility(View.INVISIBLE);
		}
	}

}
