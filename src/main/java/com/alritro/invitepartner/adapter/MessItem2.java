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

public class MessItem2 extends LocalRelativeLayout {
	private ImageView item_avatar, item_image;
	private TextView speaklast, deletepics;
	private RelativeLayout unreadedlayout;

	public MessItem2(Context con) {
		super(con);
	}

	public MessItem2(Context con, OnClickListener clickLitener) {
		super(con);
		View view = View.inflate(con, R.layout.messageitem2, null);
		item_avatar = (ImageView) view.findViewById(R.id.item_avatar);
		item_avatar.setOnClickListener(clickLitener);
		item_avatar.setAdjustViewBounds(false);
		item_image = (ImageView) view.findViewById(R.id.item_image);
		deletepics = (TextView) view.findViewById(R.id.deletepics);
		speaklast = (TextView) view.findViewById(R.id.speaklast);
		unreadedlayout=(RelativeLayout)view.findViewById(R.id.unreadedlayout);
		addView(view);
	}

	public void update(Mess album, ImageFetcher mImageFetcher, int index,
			int maxLenght, int avatar_Size, int image_Size) {

		item_avatar.setTag(Integer.valueOf(index));
		if (!TextUtils.isEmpty(album.avatar)) {
			mImageFetcher.loadImage(album.avatar, item_avatar,
					avatar_Size, avatar_Size, 1, true);
		} else {
			item_avatar.setImageResource(R.drawable.boy);
		}

		if(!TextUtils.isEmpty(album.ref_content)){
			if(album.ref_content.indexOf("http")==-1){
				item_image.setVisibility(View.GONE);
				deletepics.setVisibility(View.VISIBLE);
			}else{
				deletepics.setVisibility(View.GONE);
				item_image.setVisibility(View.VISIBLE);
				mImageFetcher.loadImage(album.ref_content, item_image,
						image_Size, image_Size,3, false);
			}
		}else{
			item_image.setVisibility(View.VISIBLE);
			item_image.setImageResource(R.drawable.boy);
		}
		
		String str = OtherBoot.wordbreak(album.screen_name + ": "
				+ album.content, speaklast.getPaint(), maxLenght, true,
				speaklast, "");
		SpannableStringBuilder style = new SpannableStringBuilder(str);
		style.setSpan(new ForegroundColorSpan(Color.BLACK), 0,
				album.screen_name.length() + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		speaklast.setText(style);
		if("0".equals(album.readed)){
			unreadedlayout.setVisibility(View.VISIBLE);
		}else{
			unreadedlayout.setVisibility(View.INVISIBLE);
		}
	}
}
