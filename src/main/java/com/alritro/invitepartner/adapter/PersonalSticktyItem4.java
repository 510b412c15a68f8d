/*
 * Builds a list row from prosonalspaceitem4 that shows a date and a single square image sized to
 * max2. The constructor caches the views and attaches the caller's listener to the image. update
 * refills them for each entry.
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
import com.alritro.invitepartner.utils.TimeUtils;

public class PersonalSticktyItem4 extends LocalRelativeLayout{
	
	private RelativeLayout fuckchange;
	private TextView personal_item_time;
	private ImageView im1;

	public PersonalSticktyItem4(Context context) {
		super(context);
	}
	
	public PersonalSticktyItem4(Context context, OnClickListener listener, boolean isMyPersonal) {
		super(context);
		
		View view = View.inflate(context, R.layout.prosonalspaceitem4, null);
		fuckchange = (RelativeLayout) view.findViewById(R.id.fuckchange);
		personal_item_time = (TextView) view.findViewById(R.id.personal_item_time);
		im1 = (ImageView) view.findViewById(R.id.personal_item_image_v1);
		im1.setOnClickListener(listener);
		
		this.addView(view);
		
	}
	

	public void update(OnePersonal album, final int position, ImageFetcher mImageFetcher, int max2, boolean isTheEnd) {
		// time
		if (album.isHasTimeValue) {
			personal_item_time.setText(TimeUtils.getDateOnly(Long.valueOf(album.create_time),
					false, "/"));
			personal_item_time.setVisibility(View.VISIBLE);
		} else {
			personal_item_time.setVisibility(View.GONE);
		}
		
		String urls = album.content_img_small;
		// The small-image list only decides the layout: one URL, such as "a", means a single
		// image, and content_img_big is the URL that gets loaded.
		String[] urlParts = urls.split(",");
		if(urlParts.length != 0){
			if(urlParts.length == 1){
				String url1 = album.content_img_big;

				// The image is requested at max2 by max2 and given max2 as its minimum height, so
				// it fills the full width it is given.
				im1.setMinimumHeight(max2);

				// Tagged with the row position, so a click on the image carries that position to
				// the listener.
				im1.setTag(position);
				
				mImageFetcher.loadImage(url1, im1, max2, max2, 3, true);		
			}
			if(isTheEnd){
				fuckchange.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.main_tab_padding_bottom));
			}else{
				fuckchange.setPadding(0, 0, 0, 0);
			}
		}
	}	
}
