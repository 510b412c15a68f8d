/*
 * Shows one row of up to four photo slots for the picture picker. The constructor inflates
 * photo_show_item, pins every slot's image height to size, and wires one shared click listener to
 * each image and to each slot layout. update then binds a PhotoCataFragment.TheItemValue to the
 * row. Its four select flags set each slot's selected state and overlay icon. Its four path
 * strings decide whether a slot's image is shown and what the fetcher loads. Each filled slot's
 * layout is tagged with the row position and its slot number, so the shared listener can tell
 * which photo was tapped.
 */
package com.alritro.invitepartner.Fragment.UpLoadImage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alritro.invitepartner.R;
import com.alritro.invitepartner.img.zc.ImageFetcher;
import com.alritro.invitepartner.utils.LocalRelativeLayout;

//选择的时候图片显示的容器
@SuppressLint("ViewConstructor")
public class PhotoShowImageCata extends LocalRelativeLayout {
	private RelativeLayout item_avatar1_layout, item_avatar2_layout, item_avatar3_layout, item_avatar4_layout;
	private ImageView item_avatar1, item_avatar2, item_avatar3, item_avatar4;
	/**
	 * Overlay icons are shown only while the matching slot is selected; they get no click listener
	 * of their own.
	 */
	private ImageView click_image1, click_image2, click_image3, click_image4;
	
	/**
	 * Edge length in pixels, used for the slot height and as the requested image width and height
	 * in update.
	 */
	private int size;
	
	public PhotoShowImageCata(Context context, OnClickListener mClickListener, boolean itemFlag, int size){
		super(context);
		
		this.size = size;
		
		// Inflated with no parent, so the row's views join this layout only through the final
		// addView call.
		View view = View.inflate(context, R.layout.photo_show_item, null);
		item_avatar1 = (ImageView) view.findViewById(R.id.item_avatar1);
		item_avatar1.setOnClickListener(mClickListener);
		item_avatar1.setMinimumHeight(size);
		item_avatar1.setMaxHeight(size);
		// With adjustViewBounds on, the maximum height takes effect and caps the slot at the
		// pinned height.
		item_avatar1.setAdjustViewBounds(true);

		item_avatar2 = (ImageView) view.findViewById(R.id.item_avatar2);
		item_avatar2.setOnClickListener(mClickListener);
		item_avatar2.setMinimumHeight(size);
		item_avatar2.setMaxHeight(size);
		item_avatar2.setAdjustViewBounds(true);

		item_avatar3 = (ImageView) view.findViewById(R.id.item_avatar3);
		item_avatar3.setOnClickListener(mClickListener);
		item_avatar3.setMinimumHeight(size);
		item_avatar3.setMaxHeight(size);
		item_avatar3.setAdjustViewBounds(true);

		item_avatar4 = (ImageView) view.findViewById(R.id.item_avatar4);
		item_avatar4.setOnClickListener(mClickListener);
		item_avatar4.setMinimumHeight(size);
		item_avatar4.setMaxHeight(size);
		item_avatar4.setAdjustViewBounds(true);
		
		item_avatar1_layout = (RelativeLayout) view.findViewById(R.id.item_avatar1_layout);
		item_avatar2_layout = (RelativeLayout) view.findViewById(R.id.item_avatar2_layout);
		item_avatar3_layout = (RelativeLayout) view.findViewById(R.id.item_avatar3_layout);
		item_avatar4_layout = (RelativeLayout) view.findViewById(R.id.item_avatar4_layout);
		
		// The slot layouts get the same listener as the images, so a tap on either part of a slot
		// reaches one handler; the tags that update puts on the layouts identify the slot.
		item_avatar1_layout.setOnClickListener(mClickListener);
		item_avatar2_layout.setOnClickListener(mClickListener);
		item_avatar3_layout.setOnClickListener(mClickListener);
		item_avatar4_layout.setOnClickListener(mClickListener);
		
		click_image1 = (ImageView) view.findViewById(R.id.click_image1);
		click_image2 = (ImageView) view.findViewById(R.id.click_image2);
		click_image3 = (ImageView) view.findViewById(R.id.click_image3);
		click_image4 = (ImageView) view.findViewById(R.id.click_image4);
		
		addView(view);
	}
	
	
	public void update(PhotoCataFragment.TheItemValue oneItem, ImageFetcher mImageFetcher, int pos){
		// Selection is applied first and does not depend on whether the slot has an image, so a
		// flag set for an empty slot still marks that slot selected.
		if(oneItem.isSelectVisible1){
			item_avatar1_layout.setSelected(true);
			click_image1.setVisibility(View.VISIBLE);
		}else{
			item_avatar1_layout.setSelected(false);
			click_image1.setVisibility(View.GONE);
		}
		if(oneItem.isSelectVisible2){
			item_avatar2_layout.setSelected(true);
			click_image2.setVisibility(View.VISIBLE);
		}else{
			item_avatar2_layout.setSelected(false);
			click_image2.setVisibility(View.GONE);
		}
		if(oneItem.isSelectVisible3){
			click_image3.setVisibility(View.VISIBLE);
			item_avatar3_layout.setSelected(true);
		}else{
			item_avatar3_layout.setSelected(false);
			click_image3.setVisibility(View.GONE);
		}
		if(oneItem.isSelectVisible4){
			item_avatar4_layout.setSelected(true);
			click_image4.setVisibility(View.VISIBLE);
		}else{
			item_avatar4_layout.setSelected(false);
			click_image4.setVisibility(View.GONE);
		}
		
		// A null or empty path hides the slot's image. Otherwise the layout gets photo_tag1 = pos
		// and photo_tag2 = the slot number (for example, row 5 and the third slot give tags 5 and
		// 3), and the image is requested at size by size pixels.
		if(!TextUtils.isEmpty(oneItem.item1)){
			item_avatar1.setVisibility(View.VISIBLE);
			item_avatar1_layout.setTag(R.string.photo_tag1, pos);
			item_avatar1_layout.setTag(R.string.photo_tag2, 1);

			mImageFetcher.loadImage(oneItem.item1, item_avatar1, size, size, 3, true, false, false);
		}else{
			item_avatar1.setVisibility(View.GONE);
		}
		if(!TextUtils.isEmpty(oneItem.item2)){
			item_avatar2.setVisibility(View.VISIBLE);
			item_avatar2_layout.setTag(R.string.photo_tag1, pos);
			item_avatar2_layout.setTag(R.string.photo_tag2, 2);

			mImageFetcher.loadImage(oneItem.item2, item_avatar2, size, size, 3, true, false, false);
		}else{
			item_avatar2.setVisibility(View.GONE);
		}
		if(!TextUtils.isEmpty(oneItem.item3)){
			item_avatar3.setVisibility(View.VISIBLE);
			item_avatar3_layout.setTag(R.string.photo_tag1, pos);
			item_avatar3_layout.setTag(R.string.photo_tag2, 3);

			mImageFetcher.loadImage(oneItem.item3, item_avatar3, size, size, 3, true, false, false);
		}else{
			item_avatar3.setVisibility(View.GONE);
		}
		if(!TextUtils.isEmpty(oneItem.item4)){
			item_avatar4.setVisibility(View.VISIBLE);
			item_avatar4_layout.setTag(R.string.photo_tag1, pos);
			item_avatar4_layout.setTag(R.string.photo_tag2, 4);

			mImageFetcher.loadImage(oneItem.item4, item_avatar4, size, size, 3, true, false, false);
		}else{
			item_avatar4.setVisibility(View.GONE);
		}
		
	}
	
}
