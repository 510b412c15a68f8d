/*
 * Binds one entry of a personal space list from the prosonalspaceitem0 layout. update sets an
 * optional date line and the content text broken to width s, and it adds bottom padding only on
 * the last entry.
 */
package com.alritro.invitepartner.adapter;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alritro.invitepartner.R;
import com.alritro.invitepartner.data.OnePersonal;
import com.alritro.invitepartner.utils.LocalRelativeLayout;
import com.alritro.invitepartner.utils.OtherBoot;
import com.alritro.invitepartner.utils.TimeUtils;

public class PersonalSticktyItem extends LocalRelativeLayout {
	private RelativeLayout personal_item_layout,fuckchange;
	private View view;
	private TextView personal_item1_text_value,personal_item_time;
	public PersonalSticktyItem( Context context) {
		super(context);
	}
	/**
	 * The click listener goes on the inner item layout, whose tag update sets to the row index;
	 * isMyBir is not read.
	 */
	public PersonalSticktyItem(Context con, OnClickListener clickLitener,boolean isMyBir) {
		super(con);
		view = View.inflate(con, R.layout.prosonalspaceitem0, null);
		fuckchange=(RelativeLayout) view.findViewById(R.id.fuckchange);
		personal_item_layout=(RelativeLayout) view.findViewById(R.id.personal_item_layout);
		personal_item1_text_value=(TextView) view.findViewById(R.id.personal_item1_text_value);
		personal_item_time=(TextView) view.findViewById(R.id.personal_item_time);
		personal_item_layout.setOnClickListener(clickLitener);
		addView(view);
	}

	/**
	 * s is the width limit handed to OtherBoot.wordbreak for the content text.
	 */
	public void update(OnePersonal album, int index,int s,boolean isTheEnd) {
		personal_item_layout.setTag(Integer.valueOf(index));
		if(album.isHasTimeValue){
			// create_time is parsed with Long.valueOf and shown as a date only, with "/" between
			// its parts; a non-numeric value throws.
			personal_item_time.setText(TimeUtils.getDateOnly(Long.valueOf(album.create_time), false, "/"));
			personal_item_time.setVisibility(View.VISIBLE);
		}else{
			personal_item_time.setVisibility(View.GONE);
		}
		String str_V=OtherBoot.wordbreak(album.content,personal_item1_text_value.getPaint(),
				s, true, personal_item1_text_value, "");
		personal_item1_text_value.setText(str_V);
		// Both branches set the padding, so a view that once got the end padding loses it when
		// bound to a later, non-final entry.
		if(isTheEnd){
			fuckchange.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.main_tab_padding_bottom));
		}else{
			fuckchange.setPadding(0, 0, 0, 0);
		}
		
		
	}

}
