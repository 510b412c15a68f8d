/*
 * Builds a list row from prosonalspaceitem2 that shows a date and the first three thumbnails from
 * a comma-separated URL list, plus a more indicator when there are over three. The constructor
 * caches the views and attaches the caller's listener to the three images. update sizes and loads
 * those images for each entry, using the widths the caller supplies.
 */
package com.alritro.invitepartner.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alritro.invitepartner.R;
import com.alritro.invitepartner.data.OnePersonal;
import com.alritro.invitepartner.img.zc.ImageFetcher;
import com.alritro.invitepartner.utils.LocalRelativeLayout;
import com.alritro.invitepartner.utils.TimeUtils;

public class PersonalSticktyItem2 extends LocalRelativeLayout {
	
	private RelativeLayout fuckchange;
	private TextView personal_item_time;
	private ImageView im1, im2, im3, right_more_btn, id_im1, id_im2;

	public PersonalSticktyItem2(Context context) {
		super(context);
	}

	public PersonalSticktyItem2(Context context, OnClickListener listener, boolean isMyPersonal) {
		super(context);
		
		View view = View.inflate(context, R.layout.prosonalspaceitem2, null);
		fuckchange = (RelativeLayout) view.findViewById(R.id.fuckchange);
		personal_item_time = (TextView) view.findViewById(R.id.personal_item_time);
		im1 = (ImageView) view.findViewById(R.id.personal_item_image_v1);
		im2 = (ImageView) view.findViewById(R.id.personal_item_image_v2);
		im3 = (ImageView) view.findViewById(R.id.personal_item_image_v3);
		im1.setOnClickListener(listener);
		im2.setOnClickListener(listener);
		im3.setOnClickListener(listener);
		right_more_btn = (ImageView) view.findViewById(R.id.right_more_btn);
		id_im1 = (ImageView) view.findViewById(R.id.id_im1);
		id_im2 = (ImageView) view.findViewById(R.id.id_im2);
		
		this.addView(view);
	}
	
	public void update(OnePersonal album, final int position, ImageFetcher mImageFetcher, int max2, int imageW, boolean isTheEnd) {
		// time
		if (album.isHasTimeValue) {
			personal_item_time.setText(TimeUtils.getDateOnly(Long.valueOf(album.create_time),
					false, "/"));
			personal_item_time.setVisibility(View.VISIBLE);
		} else {
			personal_item_time.setVisibility(View.GONE);
		}
		// content_img_small must be non-null; a value made only of commas, such as ",", splits to
		// an empty array, so the whole block below is skipped, padding included.
		String urls = album.content_img_small;
		String[] urlParts = urls.split(",");
		if(urlParts.length != 0){
			// Four or more URLs show the indicator; for example "a,b,c,d" gives a length of 4.
			if(urlParts.length > 3){
				right_more_btn.setVisibility(View.VISIBLE);
			}else{
				right_more_btn.setVisibility(View.GONE);
			}
			
			// Splits the width left after two gaps of imageW into three equal squares, rounded
			// down: max2 1000 and imageW 10 give (1000 - 20) / 3 = 326.
			int thumbW = (max2 - imageW*2)/3;
			if(urlParts.length >=3){
				String url1 = urlParts[0];
				String url2 = urlParts[1];
				String url3 = urlParts[2];
				
				im1.setMinimumHeight(thumbW);
				im2.setMinimumHeight(thumbW);
				im3.setMinimumHeight(thumbW);
				// Only im1 gets this exact height in its params; im2 and im3 get the same value
				// only as a minimum height.
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) im1.getLayoutParams();
				lp.height = thumbW;
				im1.setLayoutParams(lp);
				lp = (LinearLayout.LayoutParams) id_im1.getLayoutParams();
				lp.width = imageW;
				id_im1.setLayoutParams(lp);
				// id_im2 receives the same params object as id_im1, so both gaps take the width
				// imageW.
				id_im2.setLayoutParams(lp);
				
				// The position goes on each image as its tag, so the clicked image carries its row
				// to the listener.
				im1.setTag(position);
				im2.setTag(position);
				im3.setTag(position);
				
				mImageFetcher.loadImage(url1, im1, thumbW, thumbW, 3, true);
				mImageFetcher.loadImage(url2, im2, thumbW, thumbW, 3, true);
				mImageFetcher.loadImage(url3, im3, thumbW, thumbW, 3, true);
			
			}

			if(isTheEnd){
				fuckchange.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.main_tab_padding_bottom));
			}else{
				fuckchange.setPadding(0, 0, 0, 0);
			}
		}
		
	}	
}
