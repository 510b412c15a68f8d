/*
 * Wraps one GalleryImageView from the galleryitem layout, and update asks the ImageFetcher to load
 * an image into it at the caller-given size.
 */
package com.alritro.invitepartner.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.alritro.invitepartner.R;
import com.alritro.invitepartner.galleryview.GalleryImageView;
import com.alritro.invitepartner.img.zc.ImageFetcher;
import com.alritro.invitepartner.utils.LocalRelativeLayout;

public class GalleryItem extends LocalRelativeLayout {
	public GalleryImageView gItemAva;

	public GalleryItem(Context con, OnClickListener clickLitener) {
		super(con);
		View view = View.inflate(con, R.layout.galleryitem, null);
		
		gItemAva=(GalleryImageView) view.findViewById(R.id.imageView);

		addView(view);
	}

	/**
	 * With an empty URL nothing is loaded, so whatever image the view already holds stays on
	 * screen.
	 */
	public void update(String ava,int w,int h, ImageFetcher mImageFetcher) {
		if (!TextUtils.isEmpty(ava)) {
			mImageFetcher.loadImage(ava, gItemAva,w,h,0, false);
		}
	}

}
