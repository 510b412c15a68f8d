/*
 * A list row for one reply, showing an avatar, a message line and a relative creation time. In the
 * message line the sender's name and an optional @-mention are coloured differently. One click
 * listener is shared by the avatar, the reply image and the row container. update tags all three
 * with the row position, so the listener can tell which row was hit.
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
import com.alritro.invitepartner.data.StickyItem;
import com.alritro.invitepartner.img.zc.ImageFetcher;
import com.alritro.invitepartner.utils.LocalRelativeLayout;
import com.alritro.invitepartner.utils.OtherBoot;
import com.alritro.invitepartner.utils.TimeUtils;

public class ReplayItem extends LocalRelativeLayout{
	
	private Context context;
	private TextView contentsvalue,createtime;
	private ImageView replayimage,item_avatar;
	private RelativeLayout idrel;
	private int imageSize;

	public ReplayItem(Context context,OnClickListener OnClickListner,int imageSize){
		super(context);
		this.context = context;
		this.imageSize = imageSize;
		View convertView = View.inflate(context, R.layout.replayitem, null);
		item_avatar =  (ImageView) convertView.findViewById(R.id.item_avatar);
		item_avatar.setOnClickListener(OnClickListner);
		item_avatar.setMinimumHeight(imageSize);
		item_avatar.setMaxHeight(imageSize);
		item_avatar.setAdjustViewBounds(false);
		contentsvalue =  (TextView) convertView.findViewById(R.id.contentsvalue);
		createtime =  (TextView) convertView.findViewById(R.id.createtime);
		replayimage =  (ImageView) convertView.findViewById(R.id.replayimage);
		replayimage.setOnClickListener(OnClickListner);
		idrel =  (RelativeLayout) convertView.findViewById(R.id.idrel);
		idrel.setOnClickListener(OnClickListner);
		addView(convertView);
	}
	
	public void update(
			final StickyItem  album,  
			final ImageFetcher mImageFetcher,
			final int i,
			final int screenW) {
		replayimage.setTag(i);
		idrel.setTag(i);
		// Falls back to the bundled boy drawable when there is no small avatar URL.
		if(!TextUtils.isEmpty(album.ava_mini)){
			mImageFetcher.loadImage(album.ava_mini, item_avatar,imageSize,imageSize, 1, true);
		}else{
			item_avatar.setImageResource(R.drawable.boy);
		}
		item_avatar.setTag(i);
		String str_ = null;
		String v = null;
		// The mention part is added only when at_uid is non-empty and is not the literal text
		// "null".
		if(!TextUtils.isEmpty(album.at_uid)&&!"null".equals(album.at_uid)){
			// str_ starts with a space, so the message becomes "name: @target" plus kongge plus
			// the body.
			str_ = " @"+album.at_screen_name+this.getResources().getString(R.string.kongge);
			v = album.from_nickname+":"+str_+album.body;
		}else{
			v = album.from_nickname+": "+album.body;
		}
		v = OtherBoot.wordbreak(v, contentsvalue.getPaint(), screenW, true, contentsvalue,"");
		SpannableStringBuilder style=new SpannableStringBuilder(v);
		// The offsets come from the unwrapped parts. With from_nickname "Amy" (length 3), black
		// covers positions 0 to 3. The grey #a3a3a3 span starts at 4, the space after the colon,
		// and runs for str_.length characters. Any change to the prefix format must update these
		// offsets too.
		style.setSpan(new ForegroundColorSpan(Color.BLACK),0,album.from_nickname.length(),Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		if(str_!=null){
			style.setSpan(new ForegroundColorSpan(Color.parseColor("#a3a3a3")),album.from_nickname.length()+1,album.from_nickname.length()+1+str_.length(),Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		}
		contentsvalue.setText(style);
		// createtime must be a decimal number string, or Long.parseLong throws
		// NumberFormatException.
		createtime.setText(TimeUtils.getUpdateTime(Long.parseLong(album.createtime),context));
	}
}
