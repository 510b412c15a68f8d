/*
 * Binds one chat contact row: the constructor inflates contactsitem and keeps its views, and
 * update fills them from a ChatC record with the avatar, last message, nickname, formatted sent
 * time and an unread marker.
 */
package com.alritro.invitepartner.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alritro.invitepartner.R;
import com.alritro.invitepartner.img.zc.ImageFetcher;
import com.alritro.invitepartner.utils.LocalRelativeLayout;
import com.alritro.invitepartner.utils.TimeUtils;
import com.alritro.invitepartner.utils.db.ChatC;

public class ChatContantsItem extends LocalRelativeLayout {
	private ImageView item_avatar,canptread;
	private TextView nikename, timet, mes;
	private int size;
	private Context con;

	public ChatContantsItem(Context con, OnClickListener clickLitener, int avaSize) {
		super(con);
		this.con=con;
		this.size = avaSize;
		View view = View.inflate(con, R.layout.contactsitem, null);
		item_avatar = (ImageView) view.findViewById(R.id.item_avatar);
		item_avatar.setOnClickListener(clickLitener);
		item_avatar.setMinimumHeight(avaSize);
		item_avatar.setMaxHeight(avaSize);
		item_avatar.setAdjustViewBounds(false);
		nikename = (TextView) view.findViewById(R.id.nikename);
		timet = (TextView) view.findViewById(R.id.timet);
		mes = (TextView) view.findViewById(R.id.mes);
		canptread=(ImageView) view.findViewById(R.id.canptread);
		addView(view);
	}

	public void update(ChatC album, ImageFetcher mImageFetcher, int index) {
		if(TextUtils.isEmpty(album.avatar_mid)){
			item_avatar.setImageResource(R.drawable.boy);
		}else{
			mImageFetcher.loadImage(album.avatar_mid, item_avatar,
					size, size, 1, true);
		}
		// The tag carries the row index for the shared avatar click listener.
		item_avatar.setTag(Integer.valueOf(index));
		// sent is parsed with no empty check, so a missing or non-numeric value throws here.
		timet.setText(TimeUtils.getUpdateTime(Long.parseLong(album.sent),con));
		mes.setText(album.message);
		nikename.setText(album.nick_name);
		// The unread marker appears only when unread parses above zero; INVISIBLE rather than GONE
		// keeps its space so the row layout does not shift.
		if(!TextUtils.isEmpty(album.unread)){
			if(Integer.parseInt(album.unread)>0){
				canptread.setVisibility(View.VISIBLE);
			}else{
				canptread.setVisibility(View.INVISIBLE);
			}
		}else{
			canptread.setVisibility(View.INVISIBLE);
		}
	}

}
