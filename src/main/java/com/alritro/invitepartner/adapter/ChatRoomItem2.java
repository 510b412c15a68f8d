/*
 * Renders a sent-message bubble from the chat_to_item layout. update loads the avatar, sets the
 * message text and decides whether to show a time header by comparing this item's sent time with
 * the previous item's.
 */
package com.alritro.invitepartner.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alritro.invitepartner.R;
import com.alritro.invitepartner.data.ChatItem;
import com.alritro.invitepartner.img.zc.ImageFetcher;
import com.alritro.invitepartner.utils.LocalRelativeLayout;
import com.alritro.invitepartner.utils.TimeUtils;

public class ChatRoomItem2 extends LocalRelativeLayout {
	private int size;
	private ImageView item_avatar;

	private TextView tv_content, tv_time;
	private Context con;

	public ChatRoomItem2(Context con, OnClickListener clickLitener,
			int avaSize, int maxWidth) {
		super(con);
		size = avaSize;
		this.con = con;
		View view = View.inflate(con, R.layout.chat_to_item, null);

		tv_time = (TextView) view.findViewById(R.id.tv_time);

		item_avatar = (ImageView) view.findViewById(R.id.iv_user_image);
		item_avatar.setOnClickListener(clickLitener);
		item_avatar.setMinimumHeight(avaSize);
		item_avatar.setMaxHeight(avaSize);
		item_avatar.setAdjustViewBounds(false);
		tv_content = (TextView) view.findViewById(R.id.tv_content);

		addView(view);

	}

	/**
	 * prev is dereferenced unconditionally, so callers pass a non-null item even for the first
	 * row.
	 */
	public void update(ChatItem cItem, ImageFetcher mImageFetcher, String avatar,
			int index, ChatItem prev) {

		if (TextUtils.isEmpty(avatar)) {
			item_avatar.setImageResource(R.drawable.boy);
		} else {
			mImageFetcher
					.loadImage(avatar, item_avatar, size, size, 1, true);
		}
		item_avatar.setTag(Integer.valueOf(index));

		// An empty sent value on either item hides the header, which overrides the index 0 rule.
		if (TextUtils.isEmpty(prev.sent) || TextUtils.isEmpty(cItem.sent)) {
			tv_time.setVisibility(View.GONE);
		} else {
			long cT = Long.parseLong(cItem.sent);
			// Both values are parsed as longs and a non-numeric string throws; with 180 as the
			// limit, a gap of exactly 180 keeps the header hidden.
			long cold = Long.parseLong(prev.sent);
			// show the time only for the first message or after a gap of more than 3 minutes
			if (index == 0 || cT - cold > 180) {
				tv_time.setText(TimeUtils.getUpdateTime(cT, con));
				tv_time.setVisibility(View.VISIBLE);
			} else {
				tv_time.setVisibility(View.GONE);
			}
		}

		tv_content.setText(cItem.message);
	}

}
