/*
 * A list row view built from the post_photo_list_item layout, holding a thumbnail at least 80 px
 * square and a text label. update loads the image through the given ImageFetcher at the size set
 * in the constructor, then sets the label.
 */
package com.alritro.invitepartner.Fragment.UpLoadImage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alritro.invitepartner.R;
import com.alritro.invitepartner.img.zc.ImageFetcher;
import com.alritro.invitepartner.utils.LocalRelativeLayout;

@SuppressLint("ViewConstructor")
public class PhotoShowImageAll extends LocalRelativeLayout {

	private ImageView item_avatar;
	private TextView item_value;
	private int size;

	public PhotoShowImageAll(final Context context,
			final View.OnClickListener listener, final boolean isMy, final int size) {
		super(context);
		this.size = size;
		View view = View.inflate(context, R.layout.post_photo_list_item, null);

		item_avatar = (ImageView) view.findViewById(R.id.item_avatar);
		item_avatar.setMinimumHeight(80);
		item_avatar.setMinimumWidth(80);

		item_value = (TextView) view.findViewById(R.id.item_value);
		addView(view);
	}

	public void update(String uri, String t_Value, int count,
			ImageFetcher mImageFetcher) {
		mImageFetcher.loadImage(uri, item_avatar, size, size, 3, true, false,
				false);
		// The label shows the name followed by its count; for example, "Camera" and 12 give
		// "Camera (12)".
		item_value
				.setText(t_Value + " (" + count + ")");

	}

}
