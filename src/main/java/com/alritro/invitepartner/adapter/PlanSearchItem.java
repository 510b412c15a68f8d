/*
 * A list row that shows up to four plan participants side by side. Each participant gets a square
 * avatar over a text line showing a start and end value. The constructor inflates the layout once
 * and wires all four avatars to the one shared click listener. update then binds a plan to the row
 * and can be called again on the same instance, so every call switches each slot on or off
 * explicitly. Each shown avatar carries its user id and avatar URL as keyed tags for that listener
 * to read.
 */
package com.alritro.invitepartner.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alritro.invitepartner.R;
import com.alritro.invitepartner.data.OneItemPlan;
import com.alritro.invitepartner.img.zc.ImageFetcher;
import com.alritro.invitepartner.utils.LocalRelativeLayout;

public class PlanSearchItem extends LocalRelativeLayout {
	
	/**
	 * Kept to resolve the pick_r unit string while building the text lines in update.
	 */
	private Context context;
    private RelativeLayout     planSearchItem;
	private ImageView item_avatar1;
	private ImageView item_avatar2;
	private ImageView item_avatar3;
	private ImageView item_avatar4;
    private TextView item_text_value1,item_text_value2,item_text_value3,item_text_value4;
    /**
     * Pixel edge used for the avatar height settings and as the width and height passed to the
     * image fetcher.
     */
    private int size;
    
	public PlanSearchItem(Context context, OnClickListener itemAvatarClick,boolean isSticky,int size) {
		super(context);
		this.context = context;
		this.size = size;
		View convertView = View.inflate(context, R.layout.plansearchitem, null);
		planSearchItem = (RelativeLayout) convertView.findViewById(R.id.planSearchItem);
		item_avatar1 =  (ImageView) convertView.findViewById(R.id.item_avatar1);
		item_avatar1.setOnClickListener(itemAvatarClick);
		item_avatar1.setMinimumHeight(size);
		item_avatar1.setMaxHeight(size);
		item_avatar1.setAdjustViewBounds(false);
		
		item_avatar2 =  (ImageView) convertView.findViewById(R.id.item_avatar2);
		item_avatar2.setOnClickListener(itemAvatarClick);
		item_avatar2.setMinimumHeight(size);
		item_avatar2.setMaxHeight(size);
		item_avatar2.setAdjustViewBounds(false);
		
		item_avatar3 =  (ImageView) convertView.findViewById(R.id.item_avatar3);
		item_avatar3.setOnClickListener(itemAvatarClick);
		item_avatar3.setMinimumHeight(size);
		item_avatar3.setMaxHeight(size);
		item_avatar3.setAdjustViewBounds(false);
		
		item_avatar4 = (ImageView) convertView.findViewById(R.id.item_avatar4);
		item_avatar4.setOnClickListener(itemAvatarClick);
		item_avatar4.setMinimumHeight(size);
		item_avatar4.setMaxHeight(size);
		item_avatar4.setAdjustViewBounds(false);
		
		item_text_value1 = (TextView) convertView.findViewById(R.id.item_text_value1);
		item_text_value2 = (TextView) convertView.findViewById(R.id.item_text_value2);
		item_text_value3 = (TextView) convertView.findViewById(R.id.item_text_value3);
		item_text_value4 = (TextView) convertView.findViewById(R.id.item_text_value4);
		// The inflated tree is added as a child of this layout, and the fields above hold
		// references into it.
		addView(convertView);
	}

	public void adapterListView() {}

	public void update(OneItemPlan oneItem,  ImageFetcher mImageFetcher,int pos,boolean isHasLast) {
		// Slot 1 is shown only when avatar_1 is non-empty, and TextUtils.isEmpty treats null and
		// "" alike. The else branch hides the slot again, so a row rebound from a plan with more
		// avatars drops the stale ones.
		if(!TextUtils.isEmpty(oneItem.avatar_1))
		{
			item_avatar1.setVisibility(View.VISIBLE);
			// View.setTag(int, Object) requires resource ids as keys, and R.string ids meet that.
			// The shared click listener can read the uid and avatar URL back from whichever avatar
			// was clicked.
			item_avatar1.setTag(R.string.bq_1, oneItem.uid_1);
			item_avatar1.setTag(R.string.bq_2, oneItem.avatar_1);
			mImageFetcher.loadImage(oneItem.avatar_1, item_avatar1,  size, size, 1, true);
			item_text_value1.setVisibility(View.VISIBLE);
			// The text reads start, unit, "-", end, unit. For example, s_Time1 = 9 and e_Time1 =
			// 11 give "9<pick_r>-11<pick_r>".
			item_text_value1.setText(new StringBuilder().append(oneItem.s_Time1)
					.append(context.getString(R.string.pick_r)).append("-")
					.append(oneItem.e_Time1)
					.append(context.getString(R.string.pick_r)).toString());
		}else {
			item_avatar1.setVisibility(View.GONE);
			item_text_value1.setVisibility(View.GONE);
		}
		
		// Slots 2 to 4 repeat slot 1's logic with their own fields and views.
		if(!TextUtils.isEmpty(oneItem.avatar_2))
		{
			item_avatar2.setVisibility(View.VISIBLE);
			item_avatar2.setTag(R.string.bq_1, oneItem.uid_2);
			item_avatar2.setTag(R.string.bq_2, oneItem.avatar_2);
			mImageFetcher.loadImage(oneItem.avatar_2, item_avatar2,  size, size, 1, true);
			item_text_value2.setVisibility(View.VISIBLE);
			item_text_value2.setText(new StringBuilder().append(oneItem.s_Time2)
					.append(context.getString(R.string.pick_r)).append("-")
					.append(oneItem.e_Time2)
					.append(context.getString(R.string.pick_r)).toString());
		}else {
			item_avatar2.setVisibility(View.GONE);
			item_text_value2.setVisibility(View.GONE);
		}
		
		if(!TextUtils.isEmpty(oneItem.avatar_3))
		{
			item_avatar3.setVisibility(View.VISIBLE);
			item_avatar3.setTag(R.string.bq_1, oneItem.uid_3);
			item_avatar3.setTag(R.string.bq_2, oneItem.avatar_3);
			mImageFetcher.loadImage(oneItem.avatar_3, item_avatar3,  size, size, 1, true);
			item_text_value3.setVisibility(View.VISIBLE);
			item_text_value3.setText(new StringBuilder().append(oneItem.s_Time3)
					.append(context.getString(R.string.pick_r)).append("-")
					.append(oneItem.e_Time3)
					.append(context.getString(R.string.pick_r)).toString());
		}else {
			item_avatar3.setVisibility(View.GONE);
			item_text_value3.setVisibility(View.GONE);
		}
		
		if(!TextUtils.isEmpty(oneItem.avatar_4))
		{
			item_avatar4.setVisibility(View.VISIBLE);
			item_avatar4.setTag(R.string.bq_1, oneItem.uid_4);
			item_avatar4.setTag(R.string.bq_2, oneItem.avatar_4);
			mImageFetcher.loadImage(oneItem.avatar_4, item_avatar4,  size, size, 1, true);
			item_text_value4.setVisibility(View.VISIBLE);
			item_text_value4.setText(new StringBuilder().append(oneItem.s_Time4)
					.append(context.getString(R.string.pick_r)).append("-")
					.append(oneItem.e_Time4)
					.append(context.getString(R.string.pick_r)).toString());
		}else {
			item_avatar4.setVisibility(View.GONE);
			item_text_value4.setVisibility(View.GONE);
		}
		// When isHasLast is true the bottom padding is kept; otherwise it is 0. For example, a 12
		// px dimension gives 12,12,12,12 or 12,12,12,0.
		int pading = getResources().getDimensionPixelSize(R.dimen.plan_search_item_padding_bottom);
		if(isHasLast){
			planSearchItem.setPadding(pading, pading, pading, pading);
		}else{
			planSearchItem.setPadding(pading, pading, pading, 0);
		}
	}
	

}
