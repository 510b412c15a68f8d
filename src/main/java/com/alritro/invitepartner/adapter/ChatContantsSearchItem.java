/*
 * Binds one contact search result: the constructor inflates contactssearchitem, and update shows
 * the avatar (or a default drawable), the screen name and a sex icon for a ChatC4Search record.
 */
package com.alritro.invitepartner.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alritro.invitepartner.R;
import com.alritro.invitepartner.data.ChatC4Search;
import com.alritro.invitepartner.img.zc.ImageFetcher;
import com.alritro.invitepartner.utils.LocalRelativeLayout;

public class ChatContantsSearchItem extends LocalRelativeLayout {
	private ImageView item_avatar;
	private TextView nikename;
	private ImageView seximage;
	private int size;

	public ChatContantsSearchItem(Context con, OnClickListener clickLitener, int avaSize) {
		super(con);
		this.size = avaSize;
		View view = View.inflate(con, R.layout.contactssearchitem, null);
		item_avatar = (ImageView) view.findViewById(R.id.item_avatar);
		item_avatar.setOnClickListener(clickLitener);
		item_avatar.setMinimumHeight(avaSize);
		item_avatar.setMaxHeight(avaSize);
		item_avatar.setAdjustViewBounds(false);
		nikename = (TextView) view.findViewById(R.id.nikename);
		seximage=(ImageView) view.findViewById(R.id.seximage);
		addView(view);
	}

	/**
	 * An empty avatar string uses the built-in boy drawable instead of a network load.
	 */
	public void update(ChatC4Search album, ImageFetcher mImageFetcher, int index) {
		if(TextUtils.isEmpty(album.avatar)){
			item_avatar.setImageResource(R.drawable.boy);
		}else{
			mImageFetcher.loadImage(album.avatar, item_avatar,
					size, size, 1, true);
		}
		item_avatar.setTag(Integer.valueOf(index));
		nikename.setText(album.screen_name);
		// Only the exact string "2" selects the girl icon; any other value, null included, falls
		// back to the boy icon.
		if("2".equals(album.sex)){
			seximage.setBackgroundResource(R.drawable.sex_girl_detail);
		}else{
			seximage.setBackgroundResource(R.drawable.sex_boy_detail);
		}
	}

}
