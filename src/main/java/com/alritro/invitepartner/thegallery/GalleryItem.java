/*
 * A gallery page that inflates the item layout and holds one AsyncImageBigView, set up with the
 * screen size and tied to the gallery adapter for data changes. update looks up the activity's
 * shared bitmap cache using the MD5 of the image string as the key. On a hit the bitmap is sized
 * with setP and shown at once; on a miss the view starts its own load.
 */
package com.alritro.invitepartner.thegallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;

import com.alritro.invitepartner.R;
import com.alritro.invitepartner.activity.GalleryActivity;
import com.alritro.invitepartner.config.Constants;
import com.alritro.invitepartner.img.StringUtils;

public class GalleryItem extends FrameLayout {

	public AsyncImageBigView gItemAva;

	public GalleryItem(Context context, OnClickListener listener,
			GalleryActivity.AdapterGallery adapterGallery, int screenW, int screenH) {
		super(context);
		View view = View.inflate(context, R.layout.galleryitem, null);
		gItemAva = (AsyncImageBigView) view.findViewById(R.id.imageitem);
		gItemAva.init(screenW, screenH, Constants.Paht.InvitePartner, true,
				true);
		gItemAva.setDataChange(adapterGallery);
		addView(view);

	}

	public void update(String string, int maxW, int maxH) {
		String md5str = StringUtils.encodeMD5(string);
		Bitmap bitmap = GalleryActivity.imagesCache.get(md5str);
		if (bitmap == null) {
			gItemAva.load(string, null, true, true);
		} else {
			gItemAva.setP(bitmap.getWidth(), bitmap.getHeight(), maxW, maxH);
			gItemAva.setImageBitmap(bitmap);
		}
	}

}
