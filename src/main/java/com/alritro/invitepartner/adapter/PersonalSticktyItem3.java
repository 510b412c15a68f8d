/*
 * Builds a list row from prosonalspaceitem3 that shows a date and two square thumbnails side by
 * side, separated by a gap view. The constructor caches the views and attaches the caller's
 * listener to both images. update refills them from an entry's comma-separated small-image URLs.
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

public class PersonalSticktyItem3 extends LocalRelativeLayout{
	
	private RelativeLayout fuckchange;
	private TextView personal_item_time;
	private ImageView im1, im2, id_im1;

	public PersonalSticktyItem3(Context context) {
		super(context);
	}
	
	public PersonalSticktyItem3(Context context, OnClickListener listener, boolean isMyPersonal) {
		super(context);
		
		View view = View.inflate(context, R.layout.prosonalspaceitem3, null);
		fuckchange = (RelativeLayout) view.findViewById(R.id.fuckchange);
		personal_item_time = (TextView) view.findViewById(R.id.personal_item_time);
		im1 = (ImageView) view.findViewById(R.id.personal_item_image_v1);
		im2 = (ImageView) view.findViewById(R.id.personal_item_image_v2);
		im1.setOnClickListener(listener);
		im2.setOnClickListener(listener);
		id_im1 = (ImageView) view.findViewById(R.id.id_im1);
		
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
		
		String urls = album.content_img_small;
		String[] urlParts = urls.split(",");
		if(urlParts.length != 0){
			// The two squares share the width minus one gap, rounded down: max2 1000 and imageW 10
			// give (1000 - 10) / 2 = 495.
			int thumbW = (max2 - imageW)/2;
			// Images are sized and loaded only when the list has exactly two URLs, such as "a,b";
			// for any other count only the date and the padding change.
			if(urlParts.length == 2){
				String url1 = urlParts[0];
				String url2 = urlParts[1];
				
				im2.setVisibility(View.VISIBLE);
				id_im1.setVisibility(View.VISIBLE);
				im1.setMinimumHeight(thumbW);
				im2.setMinimumHeight(thumbW);
				// As in the three-image row, only im1 gets an exact height; im2 relies on the
				// minimum height set above.
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) im1.getLayoutParams();
				lp.height = thumbW;
				im1.setLayoutParams(lp);
				
				lp = (LinearLayout.LayoutParams) id_im1.getLayoutParams();
				lp.width = imageW;
				id_im1.setLayoutParams(lp);
				
				im1.setTag(position);
				im2.setTag(position);
				
				mImageFetcher.loadImage(url1, im1, thumbW, thumbW, 3, true);
				mImageFetcher.loadImage(url2, im2, thumbW, thumbW, 3, true);
				
			}
			// The last row gets main_tab_padding_bottom as bottom padding and other rows get zero;
			// this check sits inside the length test, so a value like "," leaves the padding as it
			// was.
			if(isTheEnd){
				fuckchange.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.main_tab_padding_bottom));
			}else{
				fuckchange.setPadding(0, 0, 0, 0);
			}
		}
	}
}
