/*
 * Builds one list row from the prosonalspaceitem1 layout that shows a date, an avatar, a quoted
 * related text and the content text for an OnePersonal entry. The constructor inflates the layout
 * once and caches its child views. update then refills those views for each entry, so one instance
 * can be rebound to different rows.
 */
package com.alritro.invitepartner.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alritro.invitepartner.R;
import com.alritro.invitepartner.data.OnePersonal;
import com.alritro.invitepartner.img.zc.ImageFetcher;
import com.alritro.invitepartner.utils.LocalRelativeLayout;
import com.alritro.invitepartner.utils.OtherBoot;
import com.alritro.invitepartner.utils.TimeUtils;

public class PersonalSticktyItem1 extends LocalRelativeLayout{
	
	private View view;
	private RelativeLayout fuckchange;
	private RelativeLayout personal_item_layout; 
	private TextView personal_item_time;
	private TextView contextV;
	private TextView replay;
	private ImageView personal_item2_image_value;
	private String spaceText;
	
	public PersonalSticktyItem1(Context context) {
		super(context);
	}
	
	public PersonalSticktyItem1(Context context, OnClickListener listener, boolean isMyPersonal) {
		super(context);
		
		// Read once here and reused by every update call as the last argument when wrapping the
		// quoted text.
		spaceText = getResources().getString(R.string.kongge);
		
		view = View.inflate(context, R.layout.prosonalspaceitem1, null);
		fuckchange = (RelativeLayout) view.findViewById(R.id.fuckchange);
		personal_item_layout = (RelativeLayout) view.findViewById(R.id.personal_item_layout);
		personal_item_time = (TextView) view.findViewById(R.id.personal_item_time);
		replay = (TextView) view.findViewById(R.id.personal_item2_text_value);
		contextV= (TextView) view.findViewById(R.id.personal_item2_text_replay_value);
		personal_item2_image_value = (ImageView) view.findViewById(R.id.personal_item2_image_value);
		
		// Every row shares the caller's listener; update tags this layout with the row position,
		// so the clicked view carries it to the listener.
		personal_item_layout.setOnClickListener(listener);
		
		this.addView(view);
		
	}
	
	public void update(OnePersonal album, final int position, ImageFetcher mImageFetcher, int headW, int max1, int max2, boolean isTheEnd) {
		personal_item_layout.setTag(position);
		// time
		if (album.isHasTimeValue) {
			personal_item_time.setText(TimeUtils.getDateOnly(Long.valueOf(album.create_time),
					false, "/"));
			personal_item_time.setVisibility(View.VISIBLE);
		} else {
			personal_item_time.setVisibility(View.GONE);
		}
		
		// head image
		mImageFetcher.loadImage(album.related_avatar, personal_item2_image_value, headW, headW, 1, true);
		
		// text replay
		String oneRepaly = "\""+album.related+"\"";
		// The related text is put in double quotes before wrapping, so an entry whose related is
		// hi is wrapped as "hi"; max1 bounds this view and max2 bounds the content view below.
		oneRepaly = OtherBoot.wordbreak(oneRepaly, replay.getPaint(), max1, false, replay, spaceText);
		replay.setText(oneRepaly);
		
		// text context
		String oneContext = album.content;
		oneContext = OtherBoot.wordbreak(oneContext, contextV.getPaint(), max2, true, contextV, "");
		contextV.setText(oneContext);

		// Only the row flagged as last gets the main_tab_padding_bottom dimension as bottom
		// padding; other rows are reset to zero, since a reused row may still carry that padding.
		if(isTheEnd){
			fuckchange.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.main_tab_padding_bottom));
		}else{
			fuckchange.setPadding(0, 0, 0, 0);
		}
	}
}
