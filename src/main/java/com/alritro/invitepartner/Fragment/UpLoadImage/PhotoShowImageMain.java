/*
 * Wraps a single grid image cell. The constructor inflates photo_show_grid_item, gives its image a
 * minimum width of size and leaves adjustViewBounds off. update loads one path into the image at
 * size by size, and hides the image when the path is null or empty.
 */
package com.alritro.invitepartner.Fragment.UpLoadImage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.alritro.invitepartner.R;
import com.alritro.invitepartner.img.zc.ImageFetcher;
import com.alritro.invitepartner.utils.LocalRelativeLayout;

//图片显示的容器
@SuppressLint("ViewConstructor")
public class PhotoShowImageMain extends LocalRelativeLayout {
	private ImageView item_ava;
	/**
	 * Pixel edge used for the minimum width and for the requested load size.
	 */
	private int size;
	
	public PhotoShowImageMain(Context context, OnClickListener mClickListener, boolean itemFlag, int size){
		super(context);
		
		this.size = size;
		
		View view = View.inflate(context, R.layout.photo_show_grid_item, null);
		item_ava = (ImageView) view.findViewById(R.id.item_ava);
		item_ava.setMinimumWidth(size);
		item_ava.setAdjustViewBounds(false);
		
		addView(view);
	}

	public void update(String thisVlaue, ImageFetcher mImageFetcher, int pos){
		if(!TextUtils.isEmpty(thisVlaue)){
			item_ava.setVisibility(View.VISIBLE);
			mImageFetcher.loadImage(thisVlaue, item_ava, size, size, 3, false, false, false);
		}else{
			item_ava.setVisibility(View.GONE);
		}
	}

	public void adapterListView() {
	}
}
